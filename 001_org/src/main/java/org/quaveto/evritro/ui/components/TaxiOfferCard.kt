/*
 * Draws one taxi ride card whose colours, payment block and single action button follow lifecycle
 * flags that the caller passes in. The flags are accepted, arrived, boarded, finished, paid and
 * cancelled, and mine tells whether the card belongs to the viewer. The card holds no state of its
 * own. Every tap is reported through a callback such as onConfirm, onArrived, onBoarded,
 * onFinished or onPaid, and the card changes only when the caller flips the matching flag. Read
 * top to bottom, the buttons step through confirm, arrived, boarded and finish.
 */
package org.quaveto.evritro.ui.components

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
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Star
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.core.revolutPayLink
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_active
import evritro.shared.generated.resources.taxi_arrived_action
import evritro.shared.generated.resources.taxi_arrived_status
import evritro.shared.generated.resources.taxi_boarded_action
import evritro.shared.generated.resources.taxi_cancelled
import evritro.shared.generated.resources.taxi_card_title
import evritro.shared.generated.resources.taxi_cash_only
import evritro.shared.generated.resources.taxi_confirm
import evritro.shared.generated.resources.taxi_confirm_pay
import evritro.shared.generated.resources.taxi_finish_action
import evritro.shared.generated.resources.taxi_finished_status
import evritro.shared.generated.resources.taxi_offer_distance
import evritro.shared.generated.resources.taxi_paid
import evritro.shared.generated.resources.taxi_paid_held
import evritro.shared.generated.resources.taxi_pay_revolut
import evritro.shared.generated.resources.taxi_price_hint
import evritro.shared.generated.resources.taxi_row_from
import evritro.shared.generated.resources.taxi_row_to

/**
 * Caps the card width at 280 dp. The outer Box fills the row and centres the card, so on wide
 * screens the card stays narrow and sits in the middle.
 */
private const val CARD_MAX_DP = 280

/**
 * The optional flags all default to false, so a caller that passes only the required parameters
 * gets just the confirm or arrived stage. The callbacks default to doing nothing.
 */
@Composable
fun TaxiOfferCard(
    ride: TaxiRide,
    mine: Boolean,
    peerName: String,
    peerPhoto: ByteArray?,
    accepted: Boolean,
    cancelled: Boolean,
    onOpenPeer: () -> Unit,
    onConfirm: () -> Unit,
    onOpenMap: () -> Unit = {},
    arrived: Boolean = false,
    onArrived: () -> Unit = {},
    boarded: Boolean = false,
    onBoarded: () -> Unit = {},
    finished: Boolean = false,
    onFinished: () -> Unit = {},
    paid: Boolean = false,
    onPaid: () -> Unit = {},
) {
    // Order matters here: cancelled is checked first, so a ride that is both accepted and
    // cancelled is drawn in the danger colour. A ride that is neither accepted nor cancelled is a
    // pending offer and shows amber.
    val accent = when {
        cancelled -> PsColors.danger
        accepted -> PsColors.online
        else -> amber
    }
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        contentAlignment = Alignment.Center,
    ) {
        // clip comes before background so the surface fill is rounded, and the border reuses the
        // same 16 dp shape. padding comes last so the content sits inside the 2 dp border.
        Column(
            Modifier
                .widthIn(max = CARD_MAX_DP.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(PsColors.surface)
                .border(2.dp, accent, RoundedCornerShape(16.dp))
                .padding(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.DirectionsCar,
                    contentDescription = null,
                    tint = accent,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = stringResource(Res.string.taxi_card_title),
                    color = accent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp), color = accent)
            // Driver/bidder row: tap opens the profile.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onOpenPeer)
                    .padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar gets the same onOpenPeer callback as the row, so tapping the photo or
                // anywhere else on the row opens the same profile.
                Avatar(peerPhoto, 32.dp, false, onClick = onOpenPeer)
                Spacer(Modifier.width(8.dp))
                // weight(1f) makes the name take whatever width is left. The rating stays pinned
                // to the right, and a long name is cut to one line with an ellipsis.
                Text(
                    text = peerName,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The rating is shown only on cards that are not the viewer's own. A missing
                // rating is shown as 5.0.
                if (!mine) {
                    Icon(
                        Icons.Rounded.Star,
                        contentDescription = null,
                        tint = PsColors.online,
                        modifier = Modifier.size(14.dp),
                    )
                    Text(
                        text = formatRating(ride.rating ?: 5.0),
                        color = PsColors.online,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp), color = PsColors.surfaceDark)
            // Route: tap opens the map.
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onOpenMap),
            ) {
                // The from line passes ride.from together with ride.lat and ride.lng to
                // rememberAddressWithCity. The to line below uses ride.to as given.
                Text(
                    stringResource(Res.string.taxi_row_from) + " " +
                            rememberAddressWithCity(ride.from, ride.lat, ride.lng),
                    color = Color.White,
                    fontSize = 13.sp,
                )
                // The destination and the formatted ride time share one line, separated by a
                // middle dot.
                Text(
                    text = stringResource(Res.string.taxi_row_to) + " " + ride.to +
                            " · " + formatLocalClock(ride.at),
                    color = Color.White,
                    fontSize = 13.sp,
                )
            }
            // The price line appears only when price is non-null. A missing currency becomes an
            // empty string. For example, price "25" with currency "$" renders as the hint label
            // followed by ": 25 $".
            ride.price?.let { price ->
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(Res.string.taxi_price_hint) + ": $price " + (ride.currency ?: ""),
                    color = amber,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Distance of the bidder, when known.
            if (ride.driverKm != null) {
                // The distance is formatted by distanceLabel and put into the taxi_offer_distance
                // template.
                Text(
                    stringResource(Res.string.taxi_offer_distance, distanceLabel(ride.driverKm)),
                    color = PsColors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // No payment mode agreed: settlement is arranged in cash.
            if (!mine && !cancelled && ride.payMode == null) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = PsColors.surfaceDark)
                Text(stringResource(Res.string.taxi_cash_only), color = amber, fontSize = 12.sp)
            }
            // Stripe-paid ride: payment held until the ride is finished.
            if (accepted && !cancelled && ride.payMode == "stripe") {
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = PsColors.surfaceDark)
                Text(
                    stringResource(if (finished) Res.string.taxi_paid else Res.string.taxi_paid_held),
                    color = PsColors.online,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Revolut ride: pay link plus a manual "paid" confirmation.
            // Once marked paid only the status remains; never on a cancel.
            if (accepted && !cancelled && ride.payMode == "revolut" && ride.revtag != null) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = PsColors.surfaceDark)
                if (paid) {
                    Text(
                        stringResource(Res.string.taxi_paid),
                        color = PsColors.online,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                } else if (!mine) {
                    // price and currency may be null here. They are passed through to
                    // revolutPayLink unchanged.
                    val link = revolutPayLink(ride.revtag, ride.price, ride.currency)
                    // Keyed on link, so the same click lambda is reused across recompositions
                    // until the link itself changes.
                    val onLinkClick = remember(link) { { openUrl(link) } }
                    Box(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                            .background(amber).clickable(onClick = onLinkClick)
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(stringResource(Res.string.taxi_pay_revolut), color = Color.Black, fontWeight = FontWeight.Bold)
                    }
                    // Manual confirmation of the Revolut payment.
                    Spacer(Modifier.height(6.dp))
                    // A tap here only calls onPaid. The block switches to the paid label once the
                    // caller sets paid to true.
                    Box(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                            .background(PsColors.tileBg).clickable(onClick = onPaid)
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(stringResource(Res.string.taxi_paid), color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // Checks run in order, and the first match wins. finished comes before boarded, so a
            // finished ride shows its status and no finish button. Example: accepted, not mine,
            // not arrived gives taxi_active. The same ride with arrived set gives null and falls
            // through to the boarded button below.
            val status = when {
                cancelled -> stringResource(Res.string.taxi_cancelled)
                finished -> stringResource(Res.string.taxi_finished_status)
                // Returning null here lets the branch below show the finish button.
                boarded -> null // the finish action is shown instead
                arrived && mine -> stringResource(Res.string.taxi_arrived_status)
                accepted && !mine && !arrived -> stringResource(Res.string.taxi_active)
                else -> null
            }
            // Exactly one of these branches runs: a status line, one action button, or nothing at
            // all. A card never shows two actions at once.
            if (status != null) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = accent)
                Text(status, color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            } else if (boarded) {
                Spacer(Modifier.height(10.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(amber)
                        .clickable(onClick = onFinished)
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(stringResource(Res.string.taxi_finish_action), color = Color.Black, fontWeight = FontWeight.Bold)
                }
            } else if (arrived && !mine) {
                Spacer(Modifier.height(10.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(PsColors.online)
                        .clickable(onClick = onBoarded)
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(stringResource(Res.string.taxi_boarded_action), color = Color.Black, fontWeight = FontWeight.Bold)
                }
            } else if (accepted && mine) {
                Spacer(Modifier.height(10.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(PsColors.online)
                        .clickable(onClick = onArrived)
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(stringResource(Res.string.taxi_arrived_action), color = Color.Black, fontWeight = FontWeight.Bold)
                }
            } else if (!mine) {
                Spacer(Modifier.height(10.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(amber)
                        .clickable(onClick = onConfirm)
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(if (ride.payMode == "stripe") Res.string.taxi_confirm_pay else Res.string.taxi_confirm),
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Sample card: mine and accepted, no payMode. Tracing the branches, the rating, cash note and
 * payment blocks stay hidden, the accent is the online colour, and the status is null. The chain
 * ends at the arrived action button.
 */
@Preview
@Composable
private fun TaxiOfferCardPreview() {
    PsPreview {
        Column(Modifier.background(PsColors.background)) {
            TaxiOfferCard(
                ride = TaxiRide(
                    from = "100 N LaSalle St",
                    to = "O'Hare", at = 0L, driverKm = 2.0, price = "25", currency = "$", rating = 4.8,
                ),
                mine = true,
                peerName = "Maya",
                peerPhoto = null,
                accepted = true,
                cancelled = false,
                onOpenPeer = {},
                onConfirm = {},
                arrived = false,
            )
        }
    }
}
