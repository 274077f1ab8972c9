package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.vm.AppState

/**
 * Forwards to chatScreenHandleBolt, which receives the node and the pickup-prompt state.
 */
class RequestBoltPickupAction(
    private val state: AppState, private val node: String,
    private val askBoltPickup: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        chatScreenHandleBolt(state, node, askBoltPickup)
    }
}
