/*
 * Asks the app state to finish the given taxi ride with a peer when invoked.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.vm.AppState

internal class FinishTaxiRideAction(
    private val state: AppState,
    private val peer: String,
    private val ride: TaxiRide,
) : () -> Unit {

    override fun invoke() {
        state.finishTaxiRide(peer, ride)
    }
}
