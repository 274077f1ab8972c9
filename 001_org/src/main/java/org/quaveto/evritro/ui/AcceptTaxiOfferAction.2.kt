package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

class AcceptTaxiOfferAction(private val state: AppState, private val peer: String) :
    (ChatMsg) -> Unit {
    override fun invoke(m: ChatMsg) {
        // Messages without a taxi payload are ignored.
        m.taxi?.let { state.acceptTaxiOffer(peer, it) }
    }
}
