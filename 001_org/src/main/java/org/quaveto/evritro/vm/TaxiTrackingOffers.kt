/*
 * Sends the device's precise position as a taxi_pos chat to each peer offered a ride in the last
 * two hours, every ten seconds, until no offer qualifies or the scope is cancelled.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.p2p.P2PEngine

internal suspend fun AppState.trackTaxiOffers(scope: CoroutineScope, list: List<TaxiHistoryEntry>) {
    while (scope.isActive) {
        // active offers made within the last two hours
        val driving = list.filter {
            it.active && it.id.startsWith("offer:") && it.offeredTo != null &&
                nowMillis() < it.at + 7_200_000L
        }
        // Tracking ends once every offer is inactive or older than the two-hour window.
        if (driving.isEmpty()) return
        val p = currentOrLastLocation()
        // Approximate or missing fixes skip a round, and runCatching keeps one failed send from
        // stopping the rest.
        if (p != null && !p.approx) driving.forEach { e ->
            runCatching {
                (eventManager as P2PEngine).sendChat(
                    e.offeredTo!!,
                    ChatMsg(
                        randomId(), myNodeId,
                        // offerId|lat|lng|timestamp
                        "${e.id.removePrefix("offer:")}|${p.lat}|${p.lng}|${nowMillis()}",
                        kind = "taxi_pos", ts = nowMillis()
                    )
                )
            }
        }
        delay(10_000)
    }
}
