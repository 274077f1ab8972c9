package org.quaveto.evritro.vm

import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.TaxiRide

/** Sends a 1–5 star rating to the offering peer and marks the history entry as rated. */
internal suspend fun AppState.rateTaxiRide(entry: TaxiHistoryEntry, stars: Int) {
    // Without a peer, nothing is sent and the entry stays unsettled.
    val peer = entry.offeredTo ?: return
    // Stars outside 1..5 send nothing, but the entry is still settled.
    if (stars in 1..5) {
        // Ride built from the history entry, tagged with the offer id.
        val ride = TaxiRide(entry.from, entry.to, entry.at, postId = entry.id.removePrefix("offer:"))
        sendTaxiStep(peer, "taxi_rating", "$stars", ride)
    }
    recordTaxiHistory(entry.copy(rated = true))
}
