package org.quaveto.evritro.vm

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.nowMillis
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_accept_msg

// подтвердить предложение водителя: отправить согласие, снять свой пост и записать поездку в историю
class ConfirmTaxiOfferAction(
    private val ride: TaxiRide,
    private val appState: AppState,
    private val driver: String,
    private val paymentIntent: String?,
) {
    suspend operator fun invoke() {
        // Without a postId nothing is sent or recorded.
        val postId = ride.postId ?: return
        val accept = getString(Res.string.taxi_accept_msg)
        appState.sendTaxiStep(to = driver, signal = "taxi_accept", body = accept, ride = ride)
        // свой публичный пост по этой поездке снимается
        if (appState._publicPosts.value.any {
                it.publicUuid == postId && it.from == appState.myNodeId
            } == true
        ) {
            appState.deletePublicPost(postId)
        }
        // The history id is the bare postId. The payment intent, when one was given, is kept.
        val entry = TaxiHistoryEntry(
            id = postId,
            from = ride.from,
            to = ride.to,
            at = ride.at,
            offeredTo = driver,
            active = true,
            createdAt = nowMillis(),
            paymentIntent = paymentIntent,
            // точки маршрута переносятся как есть
            lat = ride.lat,
            lng = ride.lng,
            toLat = ride.toLat,
            toLng = ride.toLng,
        )
        appState.recordTaxiHistory(entry)
    }
}
