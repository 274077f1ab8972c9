/*
 * Draws a circular incognito toggle whose colours and icon follow state.incognito, collected as
 * Compose state. Switching incognito on depends on the BonusPack feature: while it is locked, a
 * tap raises the caller's showSubs flag instead of calling setIncognito. Switching it off never
 * checks the feature.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.ui.components.animatedStatusColor
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * showSubs belongs to the caller, and this class only ever sets it to true, so hiding the
 * subscription prompt again is up to its owner.
 */
internal class IncognitoButton(
    private val state: AppState,
    private val showSubs: MutableState<Boolean>,
) {
    @Suppress("US")
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // collectAsState recomposes the button on each emission of state.incognito, so the colours
        // and icon track the stored value rather than the last tap.
        val incognitoOn by state.incognito.collectAsState()
        // Example: when incognitoOn is true, a tap skips the unlock check and calls
        // setIncognito(false), even if BonusPack is locked.
        Box(
            Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(animatedStatusColor(if (incognitoOn) PsColors.danger else chipBg))
                .border(1.5.dp, animatedStatusColor(if (incognitoOn) Color.White else PsColors.online), CircleShape)
                .clickable {
                    // Turning incognito on needs the bonus pack; otherwise offer the subscription
                    if (!incognitoOn && !state.featureUnlocked(PaidFeature.BonusPack)) showSubs.value = true
                    else state.setIncognito(!incognitoOn)
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                if (incognitoOn) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility, null, Modifier.size(18.dp), tint = Color.White,
            )
        }
    }
}
