/*
 * Callback that posts the given text publicly, with a new taxi ride copied from a history entry.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.vm.AppState

internal class RepeatRide(
    val state: AppState,
    val repeatText: String,
    val h: TaxiHistoryEntry,
) : () -> Unit {
    override fun invoke() {
        // The route and both coordinate pairs come from the entry, but the time is taken fresh
        // from nowMillis().
        state.sendPublic(repeatText, null, taxi = TaxiRide(h.from, h.to, nowMillis(), h.lat, h.lng, h.toLat, h.toLng))
    }
}
