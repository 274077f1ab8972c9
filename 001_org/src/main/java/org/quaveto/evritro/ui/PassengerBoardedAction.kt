/*
 * Reports to the app state that the passenger has boarded the given ride with a peer.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.vm.AppState

internal class PassengerBoardedAction(
    private val state: AppState,
    private val peer: String,
    private val ride: TaxiRide,
) : () -> Unit {

    override fun invoke() {
        state.passengerBoarded(peer, ride)
    }
}
