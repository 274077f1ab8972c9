/*
 * Shows the user's orders in status tabs, reloading them from AppState whenever conversations or
 * messages change. Flows from AppState are collected as Compose state, and localized labels are
 * resolved each composition. The loaded entries are then filtered by the selected sub tab, and
 * each visible row is handed to OrdersItemContent. A shared preview state is passed to every row,
 * and while it holds a value an invoice preview dialog is drawn over the screen.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.OrderStatus
import org.quaveto.evritro.core.sharePdf
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cart_order_message
import evritro.shared.generated.resources.cart_total
import evritro.shared.generated.resources.invoice_amount
import evritro.shared.generated.resources.invoice_balance
import evritro.shared.generated.resources.invoice_customer
import evritro.shared.generated.resources.invoice_footer
import evritro.shared.generated.resources.invoice_issued
import evritro.shared.generated.resources.invoice_item
import evritro.shared.generated.resources.invoice_number
import evritro.shared.generated.resources.invoice_pay_by
import evritro.shared.generated.resources.invoice_qty
import evritro.shared.generated.resources.invoice_supplier
import evritro.shared.generated.resources.invoice_title
import evritro.shared.generated.resources.invoice_unit_price
import evritro.shared.generated.resources.invoice_zero
import evritro.shared.generated.resources.order_cancelled
import evritro.shared.generated.resources.order_claimed
import evritro.shared.generated.resources.orders_empty
import evritro.shared.generated.resources.taxi_paid

/**
 * Values of sub; the filter below maps 0, 1 and 2 to New, Done and Cancelled.
 */
private const val ORDERS_SUB_NEW = 0
private const val ORDERS_SUB_DONE = 1
private const val ORDERS_SUB_CANCELLED = 2

/**
 * sub is clamped only for tab highlighting, not for filtering: sub = 5 highlights index
 * ordersSubTabs.lastIndex but the else branch lists Claimed orders.
 */
@Composable
fun OrdersScreen(
    state: AppState,
    sub: Int = ORDERS_SUB_NEW,
    onSub: (Int) -> Unit = {},
    onOpen: (String) -> Unit,
) {
    val profiles by state.profiles.collectAsState()
    val conversations by state.conversations.collectAsState()
    val msgs by state.messages.collectAsState()
    // Starts empty, so the first frame shows the empty state until loadOrders has run.
    var entries by remember { mutableStateOf<List<OrderEntry>>(emptyList()) }
    // Keyed on conversations and msgs only, so a new emission of either cancels and restarts the
    // load, while changes to profiles or myProfile never reload the entries.
    LaunchedEffect(conversations, msgs) { entries = state.loadOrders() }
    val orderLabel = stringResource(Res.string.cart_order_message)
    val cancelledLabel = stringResource(Res.string.order_cancelled)
    // Reused below as the invoice's total label, so cart and invoice share one string.
    val lineTotal = stringResource(Res.string.cart_total)
    val claimedLabel = stringResource(Res.string.order_claimed)
    val paidLabel = stringResource(Res.string.taxi_paid)
    val myProfile by state.myProfile.collectAsState()
    // Rebuilt on every recomposition and handed to each row for invoice rendering.
    val invLabels = org.quaveto.evritro.core.InvoiceLabels(
        supplier = stringResource(Res.string.invoice_supplier),
        customer = stringResource(Res.string.invoice_customer),
        number = stringResource(Res.string.invoice_number),
        issued = stringResource(Res.string.invoice_issued),
        item = stringResource(Res.string.invoice_item),
        qty = stringResource(Res.string.invoice_qty),
        unitPrice = stringResource(Res.string.invoice_unit_price),
        amount = stringResource(Res.string.invoice_amount),
        total = lineTotal,
        balance = stringResource(Res.string.invoice_balance),
        payBy = stringResource(Res.string.invoice_pay_by),
        footer = stringResource(Res.string.invoice_footer),
    )
    val zeroBalance = stringResource(Res.string.invoice_zero)
    val invoiceTitle = stringResource(Res.string.invoice_title)
    // Kept as a State object rather than only delegated, so rows can receive it; it holds PDF
    // bytes and a name, and null means no dialog is shown.
    val previewState = remember { mutableStateOf<Pair<ByteArray, String>?>(null) }
    var preview by previewState
    // Recomputed on every recomposition from the latest entries and sub.
    val shown = entries.filter {
        when (sub) {
            ORDERS_SUB_NEW -> it.status == OrderStatus.New
            ORDERS_SUB_DONE -> it.status == OrderStatus.Done
            ORDERS_SUB_CANCELLED -> it.status == OrderStatus.Cancelled
            else -> it.status == OrderStatus.Claimed // any other tab shows claimed orders
        }
    }

    Column(Modifier.fillMaxSize().background(PsColors.frame)) {
        // Clamping keeps the selected index within the tab list even when sub is out of range.
        SegmentIconTabs(ordersSubTabs, sub.coerceIn(0, ordersSubTabs.lastIndex), onSub)
        Box(Modifier.fillMaxSize().framedPanel()) {
        if (shown.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyListIcon()
                    Text(
                        stringResource(Res.string.orders_empty),
                        color = PsColors.textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        } else {
            // Scroll position is saved per tab key, for example "orders.1" for Done, so each tab
            // keeps its own position.
            val orderListState = rememberSavedListState("orders.$sub")
            LazyColumn(Modifier.fillMaxSize().touchDragScroll(orderListState), state = orderListState) {
                // LazyColumn needs unique keys, so two shown entries with the same publicUuid
                // would fail; rememberUpdatedState lets rows read the latest profiles without
                // being recreated.
                items(shown.size, key = { shown[it].msg.publicUuid }) { i ->
                    // The row, its repeat/cancel action and its invoice are OrdersItemContent's.
                    OrdersItemContent(
                        shown, onOpen, state, cancelledLabel, orderLabel, lineTotal,
                        rememberUpdatedState(myProfile), claimedLabel, paidLabel, invoiceTitle,
                        zeroBalance, invLabels, rememberUpdatedState(profiles), previewState,
                    )(this, i)
                }
            }
        }
        }
    }
    // Drawn after the Column so it sits above the list; share reuses the same bytes and name, and
    // dismissing sets the state back to null.
    preview?.let { (bytes, name) ->
        org.quaveto.evritro.ui.components.InvoicePreviewDialog(
            pdf = bytes,
            onShare = { sharePdf(bytes, name) },
            onDismiss = { preview = null },
        )
    }
}

/**
 * Uses the state given by PsPreview with the default sub, so the New tab is shown.
 */
@Preview
@Composable
private fun OrdersScreenPreview() {
    PsPreview { state ->
        OrdersScreen(state, onOpen = {})
    }
}
