/*
 * Sends the peer a taxi_finished step, then marks the ride finished.
 */
package org.quaveto.evritro.vm

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.TaxiRide
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_finish_action

internal suspend fun AppState.finishTaxiRideSteps(ride: TaxiRide, peer: String) {
    // Rides without postId send nothing.
    val postId = ride.postId ?: return
    sendTaxiStep(
        peer, "taxi_finished",
        getString(Res.string.taxi_finish_action), ride
    )
    // Matches the post id and its "offer:" prefixed form.
    markTaxiFinished { it.id == postId || it.id == "offer:$postId" }
}
