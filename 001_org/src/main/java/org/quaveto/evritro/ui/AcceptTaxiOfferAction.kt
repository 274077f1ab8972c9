package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.vm.AppState

internal class AcceptTaxiOfferAction(
    private val state: AppState,
    private val peer: String,
    private val ride: TaxiRide,
) : () -> Unit {

    /**
     * Peer and ride are fixed at construction, not looked up per call.
     */
    override fun invoke() {
        state.acceptTaxiOffer(peer, ride)
    }
}
