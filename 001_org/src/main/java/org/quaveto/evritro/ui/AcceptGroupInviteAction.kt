/*
 * Adapts AppState.acceptGroupInvite to a (String) -> Unit callback, and the invite JSON given to
 * invoke is passed on unchanged.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

/** Принять приглашение в группу. */
class AcceptGroupInviteAction(private val state: AppState) : (String) -> Unit {
    override fun invoke(json: String) {
        state.acceptGroupInvite(json)
    }
}
