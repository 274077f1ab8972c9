/*
 * Click handler that forwards a cancel of one order with a peer to AppState, with the caller's
 * cancel text.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.vm.AppState

internal class CancelOrderAction(
    private val state: AppState,
    private val peer: String,
    private val order: OrderPayload,
    private val orderCancelText: String,
) : () -> Unit {
    override fun invoke() {
        state.cancelOrder(peer, order, orderCancelText)
    }
}
