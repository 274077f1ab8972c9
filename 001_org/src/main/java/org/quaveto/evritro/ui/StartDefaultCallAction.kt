/*
 * Starts a call to the set node by calling startCall with only the node. It leaves out the second
 * argument that the other start-call actions pass as true.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

class StartDefaultCallAction(private val state: AppState, private val node: String) :
    () -> Unit {
    override fun invoke() {
        state.startCall(node)
    }
}
