/*
 * Resolves localized payment texts from generated string resources. Each function is composable
 * because stringResource reads the resources during composition, so callers must be in a
 * composable scope.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.PaidFeature
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.subs_albums
import evritro.shared.generated.resources.subs_bonus
import evritro.shared.generated.resources.subs_business
import evritro.shared.generated.resources.subs_calls
import evritro.shared.generated.resources.subs_month
import evritro.shared.generated.resources.subs_nfc_hint
import evritro.shared.generated.resources.subs_pay
import evritro.shared.generated.resources.subs_pay_with

object PayStrings {
    /**
     * The when has no else branch, so it must cover every PaidFeature value, and adding one needs
     * a label here or this stops compiling.
     */
    @Composable
    fun featureLabel(feature: PaidFeature): String = stringResource(
        when (feature) {
            PaidFeature.Calls -> Res.string.subs_calls
            PaidFeature.PublicAlbums -> Res.string.subs_albums
            PaidFeature.BonusPack -> Res.string.subs_bonus
            PaidFeature.Business -> Res.string.subs_business
        }
    )

    @Composable
    fun month(): String = stringResource(Res.string.subs_month)

    @Composable
    fun pay(): String = stringResource(Res.string.subs_pay)

    /**
     * The provider name fills the resource's format argument.
     */
    @Composable
    fun payWith(provider: String): String = stringResource(Res.string.subs_pay_with, provider)

    @Composable
    fun nfcHint(): String = stringResource(Res.string.subs_nfc_hint)
}
