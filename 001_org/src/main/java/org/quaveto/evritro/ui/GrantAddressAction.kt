/*
 * Holds one peer so that a no-argument callback can call AppState.grantAddress for that peer.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

class GrantAddressAction(private val state: AppState, private val peer: String) : () -> Unit {
    override fun invoke() {
        state.grantAddress(peer)
    }
}
