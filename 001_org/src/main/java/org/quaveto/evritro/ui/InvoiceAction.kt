/*
 * Builds a printable invoice for one order entry and hands the rendered PDF to the preview state.
 * Supplier and buyer details come from the peer profile `p` and the current profile `me`, chosen
 * by `e.mine`. The order's lines become item rows, and these go with status labels and totals into
 * an `InvoiceDoc`. That document is passed to `invoicePdfBytes`, and the result goes to `preview`.
 * `me.value` is read when the action runs, not when it is built, so the latest profile is used.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.quaveto.evritro.core.InvoiceDoc
import org.quaveto.evritro.core.InvoiceItem
import org.quaveto.evritro.core.InvoiceLabels
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.OrderStatus
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.formatAmount
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.revolutPayLink
import org.quaveto.evritro.ui.components.formatDate

internal class InvoiceAction(
    private val e: OrderEntry,
    private val p: Profile?,
    private val cancel: String,
    private val claimed: String,
    private val paid: String,
    private val out: String,
    private val zero: String,
    private val lbl: InvoiceLabels,
    private val me: State<Profile>,
    private val preview: MutableState<Pair<ByteArray, String>?>,
) : () -> Unit {
    override fun invoke() {
        // The supplier is whoever received the order; the buyer is whoever sent it.
        val biz = if (e.mine) p?.business else me.value.business
        val buyer = if (e.mine) me.value.displayName else (p?.displayName ?: "")
        // Cancellation wins over any other status, since `e.cancelled` is checked first. `Claimed`
        // and `Done` get their own labels, and every other status gets no label (null).
        val status = when {
            e.cancelled || e.status == OrderStatus.Cancelled -> cancel
            e.status == OrderStatus.Claimed -> claimed
            e.status == OrderStatus.Done -> paid
            else -> null
        }
        val isPaid = e.status == OrderStatus.Done
        val title = if (e.status == OrderStatus.Claimed) claimed else out
        // Takes the first eight characters of the id in upper case, so "a1b2c3d4e5" becomes
        // "A1B2C3D4".
        val head = e.order.id.take(8).uppercase()
        val sub = "${formatDate(e.msg.ts)} ${formatLocalClock(e.msg.ts)}"
        // Blank fields are dropped, not printed empty. A missing business name falls back to the
        // supplier's display name.
        val company = listOfNotNull(
            biz?.name?.takeIf { it.isNotBlank() } ?: (if (e.mine) p?.displayName else me.value.displayName),
            biz?.address?.takeIf { it.isNotBlank() },
            biz?.ico?.takeIf { it.isNotBlank() }?.let { "IČO $it" },
            biz?.dic?.takeIf { it.isNotBlank() }?.let { "DIČ $it" },
            biz?.phone?.takeIf { it.isNotBlank() },
            biz?.email?.takeIf { it.isNotBlank() },
        )
        val bill = listOfNotNull(buyer.takeIf { it.isNotBlank() })
        val items = e.order.lines.map { l ->
            val unit = listOf(l.price, l.currency).filter { it.isNotBlank() }.joinToString(" ")
            // A comma decimal is accepted, so price "12,50" with qty 3 gives 37.5 for
            // `formatAmount`. An unparsable price leaves the row amount as the unit text.
            val sum = l.price.replace(',', '.').trim().toDoubleOrNull()?.let { pr ->
                listOf(formatAmount(pr * l.qty), l.currency).filter { it.isNotBlank() }.joinToString(" ")
            }
            InvoiceItem(
                qty = l.qty,
                name = l.name,
                unitPrice = unit,
                amount = sum ?: unit,
            )
        }
        // The total is passed twice. The second copy becomes `zero` for paid or cancelled orders.
        // A pay link is built only from a non-blank `revtag`.
        val doc = InvoiceDoc(
            title, head, sub, company, bill, items, e.order.total,
            if (isPaid || e.cancelled || e.status == OrderStatus.Cancelled) zero else e.order.total,
            isPaid, status, e.order.revtag?.takeIf { it.isNotBlank() }?.let { revolutPayLink(it, null, null) },
            lbl,
        )
        // If `invoicePdfBytes` returns null, the preview stays unchanged. The file name uses the
        // id prefix without upper-casing.
        invoicePdfBytes(doc)?.let { preview.value = Pair(it, "evritro-${e.order.id.take(8)}.pdf") }
    }
}
