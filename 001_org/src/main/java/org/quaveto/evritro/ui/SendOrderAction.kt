/*
 * Runs the follow-up action for one order entry through `AppState`. A claimed order is cancelled
 * with the `cancel` text. Any other order is copied and sent again, with a message built from
 * `out` and `total`, and a toast confirms the send.
 */
package org.quaveto.evritro.ui

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cart_order_sent
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.OrderStatus
import org.quaveto.evritro.core.orderMessageTextFrom
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.vm.AppState

internal class SendOrderAction(
    private val e: OrderEntry,
    private val s: AppState,
    private val cancel: String,
    private val out: String,
    private val total: String,
) : () -> Unit {
    override fun invoke() {
        // A claimed order gets cancelled; any other one is sent again under a new id.
        if (e.status == OrderStatus.Claimed) {
            s.cancelOrder(e.peer, e.order, cancel)
        } else {
            // The copy has `revtag` cleared, so the resent order carries no payment tag from the
            // original.
            val again = e.order.copy(id = randomId(), revtag = null)
            s.sendOrder(e.peer, orderMessageTextFrom(out, total, again), again)
            // The toast appears only on the resend branch, after `sendOrder` is called. Cancelling
            // shows none.
            AppToast.show(Res.string.cart_order_sent)
        }
    }
}
