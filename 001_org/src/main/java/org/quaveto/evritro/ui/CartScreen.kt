/*
 * Shows the cart for one peer node and turns it into an order. CartScreen reads the profiles and
 * carts flows from AppState and pairs each stored cart item with the matching product in that
 * peer's business profile. Quantity edits go back through state.setCartQty. The order button
 * builds an OrderPayload and a text message, hands both to state.sendOrder, shows a toast and then
 * leaves through onBack. When no cart item resolves to a product, only the empty placeholder is
 * drawn.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.cartTotalLabel
import org.quaveto.evritro.core.orderMessageText
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.core.OrderLine
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.PillButton
import org.quaveto.evritro.ui.components.ProductRow
import org.quaveto.evritro.ui.components.SectionHeading
import org.quaveto.evritro.ui.icons.BackGlyph
import org.quaveto.evritro.ui.preview.PREVIEW_PEER_NODE
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cart_empty
import evritro.shared.generated.resources.cart_order
import evritro.shared.generated.resources.cart_order_message
import evritro.shared.generated.resources.cart_order_sent
import evritro.shared.generated.resources.cart_title
import evritro.shared.generated.resources.cart_total

/** Shopping cart: minimal top bar (back + business name), heading, product rows with qty
 *  controls, total label and the order button at the bottom. */
@Composable
fun CartScreen(state: AppState, node: String, onBack: () -> Unit) {
    // The system back gesture takes the same exit path as the top-bar back button.
    BackHandler { onBack() }
    val profiles by state.profiles.collectAsState()
    val carts by state.carts.collectAsState()
    val profile = profiles[node]
    val business = profile?.business
    // Title falls back in steps: a blank business name becomes null, so the profile's displayName
    // is used, and "…" is shown when there is no profile at all.
    val title = business?.name?.ifBlank { null } ?: profile?.displayName ?: "…"
    val items = carts[node] ?: emptyList()
    // Cart items whose productId has no match in the business product list are dropped. If the
    // profile or business is missing, every item is dropped, so a non-empty cart still shows the
    // empty view.
    val lines = items.mapNotNull { ci -> business?.products?.find { it.id == ci.productId }?.let { ci to it } }
    Column(Modifier.fillMaxSize().clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)).background(Color.Black)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { BackGlyph(color = PsColors.accentBlue) }
            Spacer(Modifier.width(8.dp))
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        if (lines.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyListIcon()
                    Text(stringResource(Res.string.cart_empty), color = PsColors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
                }
            }
            // Leaving the Column lambda early means the list, the total and the order button are
            // not composed for an empty cart.
            return@Column
        }
        // The scroll position comes from rememberSavedScrollState under the key "cart".
        val scroll = rememberSavedScrollState("cart")
        // weight(1f) gives the product list the leftover height, which keeps the total and order
        // block pinned below it.
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(scroll).padding(horizontal = 16.dp)) {
            SectionHeading(stringResource(Res.string.cart_title))
            lines.forEach { (ci, p) ->
                ProductRow(p, qty = ci.qty, onQtyChange = { q -> state.setCartQty(node, p.id, q) })
            }
        }
        // The total is derived only from resolved lines, so dropped items never count. A blank
        // result is shown as a dash below.
        val total = cartTotalLabel(lines)
        // Both strings are read here during composition, because stringResource is composable and
        // cannot be called inside onClick.
        val orderTitle = stringResource(Res.string.cart_order_message)
        val totalPrefix = stringResource(Res.string.cart_total)
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Text(totalPrefix, color = PsColors.textSecondary, modifier = Modifier.weight(1f))
                Text(total.ifBlank { "—" }, color = amber, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(12.dp))
            // Each order line uses the product name, or the description when the name is blank. A
            // blank revtag is sent as null. The same total label shown on screen goes into the
            // payload.
            PillButton(Res.string.cart_order, enabled = true, onClick = {
                val orderLines = lines.map { (ci, p) ->
                    OrderLine(p.id, p.name.ifBlank { p.description }, ci.qty, p.price, p.currency, p.type)
                }
                val payload = OrderPayload(id = randomId(), lines = orderLines, total = total, revtag = business?.revtag?.takeIf { it.isNotBlank() })
                state.sendOrder(node, orderMessageText(orderTitle, totalPrefix, lines), payload)
                AppToast.show(Res.string.cart_order_sent)
                onBack()
            })
        }
    }
}

/**
 * Preview renders the cart against previewState for PREVIEW_PEER_NODE, with a back action that
 * does nothing.
 */
@Preview
@Composable private fun CartScreenPreview() = PsPreview { CartScreen(previewState(), PREVIEW_PEER_NODE, {}) }
