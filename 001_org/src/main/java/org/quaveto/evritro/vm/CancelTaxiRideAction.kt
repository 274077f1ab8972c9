/*
 * Cancels a taxi ride. It marks matching unfinished, uncancelled history entries as cancelled,
 * sends a taxi_cancel signal and a local notification to the counterparty if there is one, then
 * settles payment on each updated entry with reason "cancel".
 */
package org.quaveto.evritro.vm

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.TaxiRide
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_cancel_msg

// отменить активную поездку: пометить в истории и сообщить второй стороне
class CancelTaxiRideAction(private val entry: TaxiHistoryEntry, private val appState: AppState) {
    suspend operator fun invoke() {
        // postId поездки — id записи без префикса 'offer:'
        val baseId = entry.id.removePrefix("offer:")
        val updated = appState.updateTaxiEntries({
            it.id == entry.id && !it.finished && !it.cancelled
        }, {
            it.copy(active = false, cancelled = true)
        }).ifEmpty { return }
        val ride = TaxiRide(
            from = entry.from,
            to = entry.to,
            at = entry.at,
            postId = baseId,
        )
        val text = getString(Res.string.taxi_cancel_msg)
        // The counterparty is offeredTo unless it is null or equals our own node id; in those
        // cases no message or notification goes out.
        val counter = entry.offeredTo?.takeIf { it != appState.myNodeId }
        if (counter != null) {
            appState.send(
                counter,
                text,
                null,
                taxiSignal = "taxi_cancel",
                taxiRide = ride,
            )
            appState.notifyUser(
                peer = appState.notifName(counter),
                body = text,
                chatKey = counter,
                peerAvatar = appState.notifPhoto(counter),
                incognito = appState._incognito.value,
            )
        }
        for (e in updated) appState.settleTaxiPayment(e, "cancel")
    }
}
