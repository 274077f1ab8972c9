/*
 * Calls AppState.startCall for the set node with true as the second argument, which is the same
 * call StartCallAction makes.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

class StartCallAltAction(private val state: AppState, private val node: String) : () -> Unit {
    override fun invoke() {
        state.startCall(node, true)
    }
}
