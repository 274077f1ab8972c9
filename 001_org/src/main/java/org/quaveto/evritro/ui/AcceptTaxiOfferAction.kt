package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.vm.AppState

/**
 * Accepts a taxi offer from [peer]: the [ride] fixed at construction, or the taxi payload of the
 * message it is called with.
 */
internal class AcceptTaxiOfferAction(
    private val state: AppState,
    private val peer: String,
    private val ride: TaxiRide? = null,
) : () -> Unit, (ChatMsg) -> Unit {

    /**
     * Peer and ride are fixed at construction, not looked up per call.
     */
    override fun invoke() {
        ride?.let { state.acceptTaxiOffer(peer, it) }
    }

    override fun invoke(m: ChatMsg) {
        // Messages without a taxi payload are ignored.
        m.taxi?.let { state.acceptTaxiOffer(peer, it) }
    }
}
