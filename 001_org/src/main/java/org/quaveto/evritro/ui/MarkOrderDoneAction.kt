/*
 * Click handler that forwards marking one order with a peer as done to AppState, with the caller's
 * text.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.vm.AppState

internal class MarkOrderDoneAction(
    private val state: AppState,
    private val peer: String,
    private val order: OrderPayload,
    private val orderDoneText: String,
) : () -> Unit {
    override fun invoke() {
        state.markOrderDone(peer, order, orderDoneText)
    }
}
