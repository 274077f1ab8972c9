/*
 * Claims a peer's order when invoked, and sends message text built from the claim label, the total
 * label and the order.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.orderMessageTextFrom
import org.quaveto.evritro.vm.AppState

internal class ClaimOrderAction(
    private val state: AppState,
    private val peer: String,
    private val order: OrderPayload,
    private val orderClaimText: String,
    private val orderTotalText: String,
) : () -> Unit {

    override fun invoke() {
        // The message text is rebuilt on each call.
        state.claimOrder(
            peer,
            order,
            orderMessageTextFrom(orderClaimText, orderTotalText, order)
        )
    }
}
