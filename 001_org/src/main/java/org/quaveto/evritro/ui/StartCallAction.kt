/*
 * Starts a call to the set node through AppState.startCall and passes true as the second argument.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

class StartCallAction(private val state: AppState, private val node: String) : () -> Unit {
    override fun invoke() {
        state.startCall(node, true)
    }
}
