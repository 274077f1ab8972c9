/*
 * Renders one row of an orders list by turning the OrderEntry at a given index into the arguments
 * of TaxiRequestRow. The class holds the list, the fixed texts and shared state holders. Each
 * invoke call reads the entry and the current profile map, then picks the photo, name, badge and
 * button label from the entry's status and mine flag. The click handlers are wrapped in remember,
 * keyed on the values they capture, so they are rebuilt only when one of those changes.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.InvoiceLabels
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.OrderStatus
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.sharePdfSupported
import org.quaveto.evritro.ui.components.TaxiRequestRow
import org.quaveto.evritro.ui.components.formatDate
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.order_cancel_btn
import evritro.shared.generated.resources.order_cancelled
import evritro.shared.generated.resources.order_claimed
import evritro.shared.generated.resources.orders_repeat
import evritro.shared.generated.resources.orders_sub_cancelled
import evritro.shared.generated.resources.taxi_paid

/**
 * Reading profilesDelegate.value inside invoke makes the row recompose when the profile map
 * changes, while meDelegate and previewDelegate are handed to InvoiceAction without being read
 * here.
 */
internal class OrdersItemContent(
    private val items: List<OrderEntry>,
    private val onOpen: (String) -> Unit,
    private val state: AppState,
    private val orderCancelText: String,
    private val orderTitle: String,
    private val totalPrefix: String,
    private val meDelegate: State<Profile>,
    private val claimedText: String,
    private val paidText: String,
    private val invoiceTitle: String,
    private val zeroBalance: String,
    private val invoiceLabels: InvoiceLabels,
    private val profilesDelegate: State<Map<String, Profile>>,
    private val previewDelegate: MutableState<Pair<ByteArray, String>?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie inside items, otherwise this lookup throws.
        val e = items[index]
        val profiles = profilesDelegate.value
        val p = e.peer?.let { profiles[it] }
        // For the user's own orders the peer's business photo takes priority: its cover bytes are
        // used when non-empty, else the peer avatar. The name is the business name when not blank,
        // else the peer's displayName, or an empty string when there is no peer.
        val ph = if (e.mine) p?.business else null
        val av = ph?.cover?.bytes?.takeIf { it.isNotEmpty() } ?: p?.let { getAvatarBytes(it) }
        val nm = ph?.name?.takeIf { it.isNotBlank() } ?: p?.displayName.orEmpty()
        val total = e.order.total
        // The highlight is the order total, or, when the total is blank, the line labels joined
        // with ", ", so two lines give "A, B".
        val loc = total.ifBlank {
            e.order.lines.joinToString(", ", transform = remember { { l -> OrderLineLabel(l) } })
        }
        val meta = "${formatDate(e.msg.ts)} ${formatLocalClock(e.msg.ts)}"
        val side = e.mine
        // Own orders past New get no badge. Otherwise Done shows the paid text and Cancelled its
        // text, while Claimed splits on the cancelled flag, so a peer's claimed order with
        // cancelled set shows order_cancelled.
        val sub = when {
            e.status != OrderStatus.New && e.mine -> null
            e.status == OrderStatus.Done -> stringResource(Res.string.taxi_paid)
            e.status == OrderStatus.Cancelled -> stringResource(Res.string.orders_sub_cancelled)
            e.status == OrderStatus.Claimed && e.cancelled ->
                stringResource(Res.string.order_cancelled)
            e.status == OrderStatus.Claimed -> stringResource(Res.string.order_claimed)
            else -> null
        }
        // Claimed is tested before the mine rule, so an own claimed order gets the cancel button
        // rather than repeat. A cancelled claim and every New order get no button.
        val actionPrimaryText = when {
            e.status == OrderStatus.Claimed && !e.cancelled ->
                stringResource(Res.string.order_cancel_btn)
            e.status == OrderStatus.Claimed -> null
            e.status != OrderStatus.New && e.mine ->
                stringResource(Res.string.orders_repeat)
            else -> null
        }
        // The second button appears only where sharing a PDF is supported, and it runs the invoice
        // action.
        val pdfLabel = if (sharePdfSupported()) "PDF" else null
        // Remembered once as a no-op, so the row's delete hook does nothing here.
        val a = remember {
            {
            }
        }
        val actionPrimary = remember(onOpen, e) { OpenPeerAction(onOpen, e) }
        val actionSecondary = remember(
            e,
            state,
            orderCancelText,
            orderTitle,
            totalPrefix
        ) {
            SendOrderAction(e, state, orderCancelText, orderTitle, totalPrefix)
        }
        // p is a key, so a changed peer profile rebuilds the invoice action.
        val actionTertiary = remember(
            e,
            p,
            meDelegate,
            orderCancelText,
            claimedText,
            paidText,
            invoiceTitle,
            zeroBalance,
            invoiceLabels
        ) {
            InvoiceAction(
                e,
                p,
                orderCancelText,
                claimedText,
                paidText,
                invoiceTitle,
                zeroBalance,
                invoiceLabels,
                meDelegate,
                previewDelegate,
            )
        }
        // The route fields of the shared row are left empty or null. The caption shows the message
        // timestamp as a date plus the local clock time.
        TaxiRequestRow(
            photo = av,
            from = nm,
            timeText = "",
            to = "",
            distanceKm = null,
            mine = side,
            onDelete = a,
            actions = false,
            onClick = actionPrimary,
            badge = sub,
            cancelled = e.cancelled,
            blurred = false,
            routeLabels = false,
            caption = meta,
            highlight = loc,
            action = actionPrimaryText,
            onAction = actionSecondary,
            secondAction = pdfLabel,
            onSecondAction = actionTertiary,
        )
    }
}
