/*
 * Passes a fixed order and the delivery-order state holder to setDeliveryOrder, so that invoking
 * this action selects that order.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.OrderPayload

internal class SetDeliveryOrderAction(
    private val order: OrderPayload,
    private val deliveryOrderDelegate: MutableState<OrderPayload?>,
) : () -> Unit {

    override fun invoke() {
        setDeliveryOrder(
            deliveryOrderDelegate,
            order
        )
    }
}
