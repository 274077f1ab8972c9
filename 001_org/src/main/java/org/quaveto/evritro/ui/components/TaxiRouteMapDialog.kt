/*
 * Shows a posted ride request full-screen on a map and, for a driver, a form to answer it with a
 * price offer. Stop coordinates come from the ride when it has both values; otherwise they come
 * from an address search near the viewer's position, run once per postUuid. The map reports a
 * distance back through onDriverKm, which is kept in driverKm. The bottom area is chosen in a
 * fixed order: nothing for own or already answered requests, a hint when driver mode is off, and
 * otherwise the offer form. Confirming copies the ride with the offer fields, sends it to
 * posterId, then calls onOfferSent and onDismiss in that order.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.TaxiCurrency
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.searchAddresses
import org.quaveto.evritro.core.systemCountry
import org.quaveto.evritro.ui.ProfileField
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.restaurant_revolut
import evritro.shared.generated.resources.taxi_cash_only
import evritro.shared.generated.resources.taxi_confirm
import evritro.shared.generated.resources.taxi_driver_switch
import evritro.shared.generated.resources.taxi_offer_distance
import evritro.shared.generated.resources.taxi_pay_revolut
import evritro.shared.generated.resources.taxi_price_hint
import evritro.shared.generated.resources.taxi_row_from
import evritro.shared.generated.resources.taxi_row_to

/**
 * A posted ride request on the route map: own position, the pickup and the destination. A
 * driver (driver mode on) offers a price there, paid in cash or through a Revolut tag; the
 * offer goes to [posterId] as a chat step on the request [postUuid], with the road distance
 * to the pickup. Own requests and requests already offered on show only the map.
 */
@Composable
fun TaxiRouteMapDialog(
    state: AppState,
    ride: TaxiRide,
    posterId: String,
    postUuid: String,
    ownBroadcast: Boolean,
    offerSent: Boolean,
    onOfferSent: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Follows state.taxiDriver, so turning driver mode on swaps the hint for the form while the
    // dialog stays open.
    val driver by state.taxiDriver.collectAsState()
    val scope = rememberCoroutineScope()
    // Stays null until currentPickup answers, so the map and both fallback searches get null until
    // then.
    var me by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // A stop counts as known only when it has both coordinates. If one is missing, the stop stays
    // null and is searched for below.
    var pickup by remember { mutableStateOf(ride.lat?.let { a -> ride.lng?.let { a to it } }) }
    var dest by remember { mutableStateOf(ride.toLat?.let { a -> ride.toLng?.let { a to it } }) }
    var driverKm by remember { mutableStateOf<Double?>(null) }
    // Starts from the price on the ride, if any, so a driver can confirm it unchanged.
    var price by remember { mutableStateOf(ride.price.orEmpty()) }
    var revolut by remember { mutableStateOf(false) }
    // Pre-filled from the revtag of the own business profile, or empty when there is none.
    var revtag by remember { mutableStateOf(state.myProfile.value.business?.revtag.orEmpty()) }
    var sending by remember { mutableStateOf(false) }
    // Computed once: the ride's currency if it has one, otherwise the default for the device's
    // country.
    val currency = remember { ride.currency ?: TaxiCurrency.defaultFor(systemCountry()).code }
    // Keyed on postUuid, so the lookups run again only when the dialog is shown for another
    // request.
    LaunchedEffect(postUuid) {
        // The position is fetched first because both fallback searches use it as their bias point.
        me = state.currentPickup()?.let { it.lat to it.lng }
        // Stops posted without coordinates are searched near own position.
        if (pickup == null) pickup = searchAddresses(ride.from, me).firstOrNull()?.let { it.lat to it.lng }
        // Only the first hit is used; with no hit, the destination stays null and the map goes
        // without it.
        if (dest == null) dest = searchAddresses(ride.to, me).firstOrNull()?.let { it.lat to it.lng }
    }
    // usePlatformDefaultWidth = false lets the dialog fill the screen instead of keeping the
    // platform dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(PsColors.frame)) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(40.dp).clip(CircleShape).clickable { onDismiss() },
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Rounded.Close, null, tint = Color.White) }
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text("${stringResource(Res.string.taxi_row_from)} ${ride.from}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text("${stringResource(Res.string.taxi_row_to)} ${ride.to}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
            // weight(1f) gives the map all the height left between the header and the bottom area.
            Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
                // The map is drawn with whichever of the three points are known, and points found
                // later recompose it.
                OsmRouteMap(
                    me = me, pickup = pickup, dest = dest,
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(20.dp)),
                    onDriverKm = { driverKm = it },
                )
            }
            when {
                // This check comes before the driver check, so a driver who already sent an offer
                // does not see the form again.
                ownBroadcast || offerSent -> Unit
                // Offers are for drivers only; driver mode is turned on in the settings.
                !driver -> Text(
                    stringResource(Res.string.taxi_driver_switch),
                    Modifier.padding(16.dp), color = PsColors.textSecondary,
                )
                else -> Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The distance line appears only once the map has reported a distance.
                    driverKm?.let {
                        Text(stringResource(Res.string.taxi_offer_distance, distanceLabel(it)), color = PsColors.textSecondary, fontSize = 13.sp)
                    }
                    // Input keeps only digits, dots and commas; for example, typing "12,5€" stores
                    // "12,5". The comma becomes a dot only when the offer is built.
                    ProfileField("${stringResource(Res.string.taxi_price_hint)} ($currency)", price, maxLength = 12) { v ->
                        price = v.filter { it.isDigit() || it == '.' || it == ',' }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Two chips bound to revolut, with cash mapped to false and Revolut to
                        // true. The selected chip is amber with black text.
                        for ((label, on) in listOf(Res.string.taxi_cash_only to false, Res.string.taxi_pay_revolut to true)) {
                            Text(
                                stringResource(label),
                                Modifier.clip(RoundedCornerShape(12.dp)).background(if (revolut == on) amber else chipBg)
                                    .clickable { revolut = on }.padding(horizontal = 10.dp, vertical = 6.dp),
                                color = if (revolut == on) Color.Black else Color.White, fontSize = 13.sp,
                            )
                        }
                    }
                    // The tag field appears only when Revolut payment is chosen.
                    if (revolut) {
                        ProfileField(stringResource(Res.string.restaurant_revolut), revtag, maxLength = 60) { revtag = it }
                    }
                    Box(Modifier.testTag("taxiOfferSend")) {
                        // Needs a non-blank price and, when Revolut is chosen, a non-blank tag.
                        // The first tap sets sending, which keeps the button disabled afterwards.
                        PillButton(Res.string.taxi_confirm, !sending && price.isNotBlank() && (!revolut || revtag.isNotBlank())) {
                            sending = true
                            // For example, price "12,5" with Revolut and tag " x " gives price
                            // "12.5", payMode "revolut" and revtag "x". With cash, both payMode
                            // and revtag are null.
                            val offer = ride.copy(
                                postId = postUuid, price = price.replace(',', '.'), currency = currency,
                                driverKm = driverKm, payMode = if (revolut) "revolut" else null,
                                revtag = revtag.trim().takeIf { revolut },
                            )
                            // The step is sent before onOfferSent and onDismiss, so the caller
                            // hears of the offer only after sendTaxiStep returns.
                            scope.launch {
                                // The chat text is the dotted price followed by the currency, for
                                // example "12.5" and the code separated by a space.
                                val text = "${offer.price} ${offer.currency}"
                                state.sendTaxiStep(posterId, MsgKinds.MSG_KIND_TAXI_OFFER, text, offer)
                                onOfferSent()
                                onDismiss()
                            }
                        }
                    }
                }
            }
        }
    }
}
