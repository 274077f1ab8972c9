/*
 * Renders one order message in a chat as a card: a title and accent color chosen from the message
 * kind and state flags, the buyer row, an optional business name, the bill lines with a total,
 * then a status line and the action pills that fit the viewer's role. OrderCard holds no state of
 * its own. It reads everything from its parameters and reports taps only through the callbacks it
 * is given. It hands each bill line to OrderLineRow and each button to CardPill or DeliveryPill,
 * and it adds TicketQrCode for a buyer viewing a paid order that contains tickets. The kind string
 * and the four flags together decide which branch of actions appears.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.alexzhirkevich.qrose.QrCodePainter
import io.github.alexzhirkevich.qrose.options.QrErrorCorrectionLevel
import io.github.alexzhirkevich.qrose.options.QrOptions

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.OrderLine
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.ProductType
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.core.revolutPayLink
import org.quaveto.evritro.ui.Amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cart_total
import evritro.shared.generated.resources.order_cancel_btn
import evritro.shared.generated.resources.order_cancelled
import evritro.shared.generated.resources.order_card_title
import evritro.shared.generated.resources.order_cash_only
import evritro.shared.generated.resources.order_claim
import evritro.shared.generated.resources.order_claimed
import evritro.shared.generated.resources.order_delivery
import evritro.shared.generated.resources.order_done
import evritro.shared.generated.resources.order_pay_revolut
import evritro.shared.generated.resources.order_receipt
import evritro.shared.generated.resources.order_ticket_qr_hint
import evritro.shared.generated.resources.taxi_paid

/** Max width of an order card, in dp. */
private const val CARD_MAX_DP = 280

/**
 * The role defaults follow mine: viewerIsBuyer is !mine and viewerIsBusiness is mine, so by
 * default the viewer has exactly one role. Callers may pass both flags explicitly, and then the
 * two can be true or false together. The flags cancelled, claimed, done and paid are all
 * independent inputs, so precedence among them is settled here by the order of the when branches.
 */
@Composable
fun OrderCard(
    kind: String,
    order: OrderPayload,
    mine: Boolean,
    buyerName: String,
    buyerPhoto: ByteArray?,
    businessName: String,
    paid: Boolean,
    cancelled: Boolean,
    onOpenBuyer: () -> Unit,
    onCancel: () -> Unit,
    onPaid: () -> Unit,
    done: Boolean = false,
    onDone: () -> Unit = {},
    claimed: Boolean = false,
    onClaim: () -> Unit = {},
    viewerIsBuyer: Boolean = !mine,
    viewerIsBusiness: Boolean = mine,
    onDelivery: (() -> Unit)? = null,
    onOpenCart: (() -> Unit)? = null,
) {
    // Danger wins over success. For example, done=true with cancelled=true gives Danger, and only
    // an order that is neither cancelled nor claimed turns Online. The status text further down
    // uses the same precedence, so the border color and the status line always agree.
    val accent = when {
        cancelled -> PsColors.Danger
        claimed -> PsColors.Danger
        done || paid -> PsColors.Online
        else -> Amber
    }
    // The title depends only on kind and ignores the flags. Plain "order" and any unknown kind
    // fall back to order_card_title, so an open order that is paid keeps that title and shows
    // "paid" only in the status line.
    val title = when (kind) {
        "order_pay" -> stringResource(Res.string.order_receipt)
        "order_cancel" -> stringResource(Res.string.order_cancelled)
        "order_done" -> stringResource(Res.string.order_done)
        "order_paid" -> stringResource(Res.string.taxi_paid)
        "order_claim" -> stringResource(Res.string.order_claimed)
        else -> stringResource(Res.string.order_card_title)
    }
    // Only the open-order card (kind == "order") is clickable, for the buyer,
    // while it is not cancelled.
    val cardClick = if (kind == "order" && viewerIsBuyer && !cancelled) onOpenCart else null
    // The outer Box fills the row and centers the card, so a card narrower than CARD_MAX_DP sits
    // in the middle of the chat.
    Box(Modifier.fillMaxWidth().padding(vertical = 3.dp), contentAlignment = Alignment.Center) {
    // clip comes before clickable and background, so the ripple and the fill stay inside the
    // rounded shape. The border is drawn over the fill, and the final padding is the inner content
    // padding.
    Column(
        Modifier.widthIn(max = CARD_MAX_DP.dp)
            .clip(RoundedCornerShape(16.dp))
            .then(if (cardClick != null) Modifier.clickable(onClick = cardClick) else Modifier)
            .background(PsColors.Surface)
            .border(2.dp, accent, RoundedCornerShape(16.dp))
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.ShoppingCart, null, Modifier.size(16.dp), tint = accent)
            Spacer(Modifier.width(6.dp))
            Text(
                title,
                color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp), color = accent)
        // Both the whole row and the Avatar call onOpenBuyer, so tapping either the photo or the
        // name opens the buyer.
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClick = onOpenBuyer)
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(buyerPhoto, 32.dp, false, onClick = onOpenBuyer)
            Spacer(Modifier.width(8.dp))
            Text(
                buyerName, Modifier.weight(1f),
                color = Color.White, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // A blank or whitespace-only business name drops the whole storefront row, icon included.
        if (businessName.isNotBlank()) {
            Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.Storefront, null, Modifier.size(16.dp), tint = Amber,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    businessName,
                    color = Amber, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp), color = PsColors.SurfaceDark)
        // An empty lines list draws no rows, leaving only the divider above.
        order.lines.forEach { l -> OrderLineRow(l) }
        // The total is shown exactly as supplied and is not summed from the lines. A blank total
        // hides the row.
        if (order.total.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(Res.string.cart_total),
                    Modifier.weight(1f), color = PsColors.TextSecondary, fontSize = 13.sp,
                )
                Text(
                    order.total,
                    color = Amber, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
        // A null status means the order is still open: not cancelled, claimed, done or paid. Every
        // action branch below keys off this.
        val status = when {
            cancelled -> stringResource(Res.string.order_cancelled)
            claimed -> stringResource(Res.string.order_claimed)
            done -> stringResource(Res.string.order_done)
            paid -> stringResource(Res.string.taxi_paid)
            else -> null
        }
        if (status != null) {
            HorizontalDivider(Modifier.padding(vertical = 8.dp), color = accent)
            Text(status, color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // A paid order with a ticket line shows the buyer a scannable QR.
            if (
                kind == "order_paid" && viewerIsBuyer &&
                order.lines.any { it.type == ProductType.Ticket }
            ) {
                Spacer(Modifier.height(10.dp))
                TicketQrCode(order, businessName)
            }
            // Reaching the inner checks with kind "order", not cancelled and not claimed means the
            // order is done or paid. If not done, it must be paid, and the business may still mark
            // it done or send delivery. If done, the buyer gets the claim pill. Example:
            // paid=true, done=false with a business viewer shows Done plus Delivery.
            if (kind == "order" && !cancelled && !claimed) {
                if (!done && viewerIsBusiness) {
                    Spacer(Modifier.height(10.dp))
                    CardPill(stringResource(Res.string.order_done), PsColors.Online, Color.Black, onDone)
                    DeliveryPill(onDelivery)
                } else if (done && viewerIsBuyer) {
                    Spacer(Modifier.height(10.dp))
                    CardPill(stringResource(Res.string.order_claim), PsColors.Danger, Color.White, onClaim)
                }
            }
        } else if (kind == "order" && viewerIsBusiness) {
            // This is the open, unpaid order seen by the business. The pills appear in the order
            // Paid, Done, optional Delivery, Cancel, each separated by a 6 dp gap.
            Spacer(Modifier.height(10.dp))
            CardPill(stringResource(Res.string.taxi_paid), Amber, Color.Black, onPaid)
            Spacer(Modifier.height(6.dp))
            CardPill(stringResource(Res.string.order_done), PsColors.Online, Color.Black, onDone)
            DeliveryPill(onDelivery)
            Spacer(Modifier.height(6.dp))
            CardPill(stringResource(Res.string.order_cancel_btn), PsColors.Danger, Color.White, onCancel)
        } else if (kind == "order") {
            // Any other viewer on the open order can only cancel it.
            Spacer(Modifier.height(10.dp))
            CardPill(stringResource(Res.string.order_cancel_btn), PsColors.Danger, Color.White, onCancel)
        } else if (kind == "order_pay" && viewerIsBuyer) {
            // Buyer pays: a Revolut link when the order has a revtag, otherwise
            // cash only. The amount goes along only when the order yields a
            // single amount.
            val amt = order.singleAmount()
            // The pay branch only runs when no status is shown, so a receipt that is already paid,
            // done, claimed or cancelled never offers payment. amt is null, or supplies its first
            // and second parts, for the link.
            HorizontalDivider(Modifier.padding(vertical = 8.dp), color = PsColors.SurfaceDark)
            if (order.revtag != null) {
                // The link is built once and used for both the visible text and the pill, so both
                // open the same address.
                val link = revolutPayLink(order.revtag, amt?.first, amt?.second)
                // The link itself is shown too, and opens the same URL.
                Text(
                    link,
                    Modifier
                        .clickable { openUrl(link) }
                        .padding(bottom = 6.dp),
                    color = Amber,
                    fontSize = 12.sp,
                    textDecoration = TextDecoration.Underline,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                CardPill(
                    stringResource(Res.string.order_pay_revolut),
                    Amber, Color.Black,
                ) { openUrl(link) }
                Spacer(Modifier.height(6.dp))
            } else {
                Text(
                    stringResource(Res.string.order_cash_only),
                    color = Amber, fontSize = 12.sp,
                )
                Spacer(Modifier.height(6.dp))
            }
            // The buyer's cancel pill is shown in both the Revolut and the cash-only case.
            CardPill(
                stringResource(Res.string.order_cancel_btn),
                PsColors.Danger, Color.White, onCancel,
            )
        } else if (kind == "order_pay" && viewerIsBusiness && !paid && !cancelled) {
            // Business can mark an unpaid, uncancelled receipt as paid.
            HorizontalDivider(Modifier.padding(vertical = 8.dp), color = PsColors.SurfaceDark)
            // This is the only action the business gets on a receipt.
            CardPill(stringResource(Res.string.taxi_paid), Amber, Color.Black, onPaid)
        }
    }
    }
}

/** Scannable QR for a paid ticket order: the order id, business name, and the
 *  ticket lines ("2x Event") as plain text, with high error correction. */
@Composable
private fun TicketQrCode(order: OrderPayload, businessName: String) {
    // The id is taken once to serve as a remember key for the payload.
    val id = order.id
    // The payload is rebuilt when the order id, business name or order lines change.
    val payload = remember(id, businessName, order.lines) {
        buildString {
            // For id 42, business "Bar" and one ticket line of qty 2 named "Event", this gives
            // "evritro-ticket:42\nBar\n2× Event\n". Non-ticket lines are left out.
            append("evritro-ticket:").append(order.id).append('\n')
            // When the business name is blank its line is skipped, so the first ticket line
            // follows the id directly.
            if (businessName.isNotBlank()) append(businessName).append('\n')
            // Every ticket line ends with a newline, so the payload always ends in '\n' when at
            // least one ticket is present.
            order.lines
                .filter { it.type == ProductType.Ticket }
                .forEach { l -> append("${l.qty}\u00d7 ${l.name}\n") }
        }
    }
    // The painter is keyed on the payload string, so a recomposition with equal text reuses the
    // existing QR instead of encoding it again.
    val painter = remember(payload) {
        QrCodePainter(payload, QrOptions { errorCorrectionLevel = QrErrorCorrectionLevel.High })
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The QR is drawn on a white, padded box, so its dark modules sit on a light margin rather
        // than on the dark card surface.
        Box(
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .border(2.dp, Amber, RoundedCornerShape(12.dp))
                .background(Color.White)
                .padding(10.dp),
        ) {
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(160.dp),
            )
        }
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(Res.string.order_ticket_qr_hint),
            color = PsColors.TextSecondary,
            fontSize = 11.sp,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
    }
}

/** Delivery pill, shown only when [onDelivery] is set. */
@Composable
private fun DeliveryPill(onDelivery: (() -> Unit)?) {
    // Returning early emits nothing at all, not even the spacer, so no empty gap is left when
    // delivery is unavailable.
    if (onDelivery == null) return
    Spacer(Modifier.height(6.dp))
    CardPill(stringResource(Res.string.order_delivery), PsColors.TileBg, Color.White, onDelivery)
}

/** `qty x name ... price currency`: one bill line on an order card. */
@Composable
private fun OrderLineRow(l: OrderLine) {
    // The name column takes all the width left over, via weight, and wraps to at most two lines.
    // The price stays at its natural width on the right.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "${l.qty}\u00d7 ${l.name}",
            Modifier.weight(1f),
            color = Color.White,
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Blank parts are dropped before joining. For example, price "4.50" with currency "EUR"
        // gives "4.50 EUR", a blank price with "EUR" gives "EUR", and both blank give "", which
        // hides the price text.
        val price = listOf(l.price, l.currency)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        if (price.isNotBlank()) {
            Text(
                price,
                Modifier.padding(start = 8.dp),
                color = PsColors.TextSecondary,
                fontSize = 13.sp,
            )
        }
    }
}

/** Full-width rounded pill button used inside the order card. */
@Composable
private fun CardPill(label: String, bg: Color, fg: Color, onClick: () -> Unit) {
    // The order of clip, then background, then clickable confines the fill and the ripple to the
    // pill shape. Because the padding comes after clickable, the whole pill, padding included, is
    // tappable.
    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = fg, fontWeight = FontWeight.Bold) }
}

@Preview
@Composable
private fun OrderCardPreview() {
    // The card is wrapped in PsPreview so it renders in the IDE preview.
    PsPreview { orderCardPreviewContent() }
}

/**
 * This is an open order with mine=true and all flags false, so the viewer is the business and no
 * status is shown. It therefore renders the Paid, Done and Cancel pills, with no Delivery pill
 * because onDelivery is null, and no bill lines.
 */
@Composable
private fun orderCardPreviewContent() = OrderCard(
    "order", OrderPayload("order", emptyList()), true, "Buyer", null, "Business", false, false, {}, {}, {},
)
