/*
 * Maps each paid feature to its icon and localized name, and starts or checks payment for it.
 * payFeature first stores this profile's public key as the payment identity. It then prefers the
 * in-app payment callback: the feature is marked pending, and confirmed only when the callback
 * reports success. With no in-app host, a feature with a non-blank payment URL is marked pending
 * and its checkout URL is opened, in the hosted web view if one is set and otherwise through
 * openUrl. payAvailable checks the same two conditions, so it is false exactly when payFeature
 * would do nothing.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.PaymentHost
import org.quaveto.evritro.core.PaymentIdentity
import org.quaveto.evritro.core.WebViewHost
import org.quaveto.evritro.core.checkoutUrl
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.subs_albums
import evritro.shared.generated.resources.subs_bonus
import evritro.shared.generated.resources.subs_business
import evritro.shared.generated.resources.subs_calls

fun paidFeatureIcon(feature: PaidFeature): ImageVector = when (feature) {
    PaidFeature.Calls -> Icons.Rounded.Videocam
    PaidFeature.PublicAlbums -> Icons.Rounded.PhotoLibrary
    PaidFeature.BonusPack -> Icons.Rounded.Redeem
    PaidFeature.Business -> Icons.Rounded.Storefront
}

@Composable
fun paidFeatureName(feature: PaidFeature): String = stringResource(
    when (feature) {
        PaidFeature.Calls -> Res.string.subs_calls
        PaidFeature.PublicAlbums -> Res.string.subs_albums
        PaidFeature.BonusPack -> Res.string.subs_bonus
        PaidFeature.Business -> Res.string.subs_business
    }
)

fun payFeature(state: AppState, feature: PaidFeature) {
    // The payment identity is this profile's public key.
    PaymentIdentity.profileKey.value = state.myProfile.value.pubKey
    // The nullable host callback is read once into a local, so the null check and the call use the
    // same value.
    val inApp = PaymentHost.pay
    if (inApp != null) {
        state.markPaymentPending(feature)
        // A false result leaves the feature pending; only success reaches markPaidConfirmed.
        inApp(feature) { ok -> if (ok) state.markPaidConfirmed(feature) }
    } else if (feature.paymentUrl.isNotBlank()) {
        state.markPaymentPending(feature)
        val openHosted = WebViewHost.open
        // Both branches open the derived checkoutUrl, not the raw paymentUrl that was checked
        // above.
        if (openHosted != null) openHosted(feature.checkoutUrl) else openUrl(feature.checkoutUrl)
    }
}

/** True when an in-app payment host is set or the feature has a payment URL. */
fun payAvailable(feature: PaidFeature): Boolean =
    PaymentHost.pay != null || feature.paymentUrl.isNotBlank()
