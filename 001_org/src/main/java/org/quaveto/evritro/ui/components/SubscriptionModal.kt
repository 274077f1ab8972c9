/*
 * Shows the subscription dialog, or the unavailable-features dialog when subscriptions are not
 * offered. It reads paidUntil and vip from AppState as Compose state, so the dialog recomposes
 * when either flow emits. When vip is true it shows the applied promo with change and remove
 * buttons. Otherwise it shows one row per PaidFeature with its price and an activate button, then
 * a promo code row. The bottom "later" button and the Dialog's own dismiss request both call
 * onDismiss, and a preview renders everything with a default AppState.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.SubscriptionFeature
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.subs_activate
import evritro.shared.generated.resources.subs_change_promo
import evritro.shared.generated.resources.subs_later
import evritro.shared.generated.resources.subs_modal_text
import evritro.shared.generated.resources.subs_modal_title
import evritro.shared.generated.resources.subs_month
import evritro.shared.generated.resources.subs_remove_promo

/**
 * Subscription modal: lists the paid features with their activation buttons,
 * or the promo controls when VIP is on. Falls back to the
 * "paid features unavailable" dialog when subscriptions aren't offered.
 */
@Composable
fun SubscriptionModal(state: AppState, onDismiss: () -> Unit) {
    // The check runs on every recomposition, and the early return skips all state collection
    // below.
    if (!SubscriptionFeature.offered()) {
        PaidFeaturesUnavailableDialog(onDismiss)
        return
    }
    // Maps each feature to the epoch millis when it expires; it is collected outside the Dialog so
    // the rows below re-evaluate whenever the map changes.
    val paidUntil by state.paidUntil.collectAsState()
    // onDismissRequest fires on a back press or a tap outside, giving the same result as the
    // "later" button.
    Dialog(onDismissRequest = onDismiss) {
        // imePadding sits before clip and background so the keyboard inset shrinks the panel, and
        // verticalScroll sits before padding so the 20dp padding scrolls along with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .clip(RoundedCornerShape(20.dp))
                .background(PsColors.surface)
                .verticalScroll(rememberScrollState())
                .padding(20.dp)
        ) {
            Text(stringResource(Res.string.subs_modal_title), color = amber, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(stringResource(Res.string.subs_modal_text), color = PsColors.textSecondary, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            // Only an exact true selects the promo branch; false and null both fall through to the
            // feature list.
            val vipOn by state.vip.collectAsState()
            if (vipOn == true) {
                PromoAppliedRow(state)
                Spacer(Modifier.height(12.dp))
                // Change promo (reveals the code field) | Remove promo.
                var changePromo by remember { mutableStateOf(false) }
                // IntrinsicSize.Min together with fillMaxHeight on both boxes makes the two
                // buttons equally tall when only one label wraps to its second line.
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each tap flips the flag, so a second tap hides the code field again.
                    Box(
                        Modifier
                            .weight(1f).fillMaxHeight()
                            .clip(RoundedCornerShape(10.dp))
                            .background(amber)
                            .clickable { changePromo = !changePromo }
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(Res.string.subs_change_promo), color = Color.Black,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis, maxLines = 2
                        )
                    }
                    Box(
                        Modifier
                            .weight(1f).fillMaxHeight()
                            .clip(RoundedCornerShape(10.dp))
                            .background(PsColors.danger)
                            .clickable {
                                // The promo is removed before the dialog closes, so the user never
                                // sees it fall back to the feature list.
                                state.removePromo()
                                onDismiss()
                            }
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(Res.string.subs_remove_promo), color = Color.White,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis, maxLines = 2
                        )
                    }
                }
                if (changePromo) {
                    Spacer(Modifier.height(10.dp))
                    // Here the callback only hides the field again, whereas the non-VIP branch
                    // passes onDismiss and closes the whole dialog.
                    PromoCodeRow(state, { changePromo = false }, true)
                }
            } else {
                for (f in PaidFeature.entries) {
                    // A feature with no entry defaults to 0 and therefore never counts as active.
                    val until = paidUntil[f] ?: 0L
                    // Active only while the expiry is strictly in the future: until equal to
                    // nowMillis() counts as expired.
                    val active = until > nowMillis()
                    val avail = payAvailable(f)
                    // Rows follow PaidFeature.entries declaration order.
                    Row(
                        Modifier
                            .fillMaxWidth().padding(vertical = 6.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(chipBg)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            paidFeatureIcon(f), null, modifier = Modifier.size(24.dp),
                            tint = if (active) amber else Color.White
                        )
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(paidFeatureName(f), color = Color.White, fontWeight = FontWeight.Bold)
                            // The label is built as priceEur, then "€ / ", then the localized
                            // month word.
                            Text(
                                "${f.priceEur} € / ${stringResource(Res.string.subs_month)}",
                                color = PsColors.textSecondary, fontSize = 13.sp
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        // The button has three states. Available and inactive gives an amber
                        // clickable button. Active gives a tileBg button showing the expiry date
                        // in the online color. Unavailable gives a tileBg button with muted
                        // "activate" text. Clicks are enabled only in the first case, so an active
                        // feature cannot be bought twice from here.
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (avail && !active) amber else PsColors.tileBg)
                                .clickable(enabled = avail && !active) { payFeature(state, f) }
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // While a feature is active, the button shows its expiry date instead
                            // of the activate label.
                            Text(
                                if (active) formatDate(until) else stringResource(Res.string.subs_activate),
                                color = if (active) PsColors.online else if (avail) Color.Black else PsColors.textMuted,
                                fontSize = 13.sp, fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
                // This row receives onDismiss, unlike the VIP branch's row, which only collapses
                // its own field.
                PromoCodeRow(state, onDismiss, true)
            }
            Spacer(Modifier.height(12.dp))
            // Full-width text button that dismisses without changing any state.
            Box(
                Modifier
                    .fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onDismiss).padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(Res.string.subs_later), color = PsColors.textMuted, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Preview
@Composable
private fun SubscriptionModalPreview() {
    PsPreview {
        // A fresh AppState shows whichever branch its initial vip and paidUntil values select, as
        // long as SubscriptionFeature.offered() is true in the preview environment.
        SubscriptionModal(AppState(), onDismiss = {})
    }
}
