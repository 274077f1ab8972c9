/*
 * Suspending action that sends the passenger a taxi_arrived step, then marks the matching offer
 * entry as arrived.
 */
package org.quaveto.evritro.vm

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.TaxiRide
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_arrived_action

internal class DriverArrivedAction(
    private val ride: TaxiRide,
    private val state: AppState,
    private val passenger: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Without a postId there is no offer id, so nothing is sent or updated.
        val id = ride.postId ?: return
        state.sendTaxiStep(
            to = passenger,
            signal = "taxi_arrived",
            body = getString(Res.string.taxi_arrived_action),
            ride = ride,
        )
        // Only entries with id offer:<postId> not yet arrived are copied with arrived = true.
        state.updateTaxiEntries(
            { it.id == "offer:$id" && !it.arrived },
            { it.copy(arrived = true) },
        )
    }
}
