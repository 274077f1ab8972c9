/*
 * Shows a popup menu, only while expanded, that lists the parked profiles from AppState as avatars
 * followed by a settings button. The items fade in one after another. The parked list is collected
 * as Compose state, so the popup recomposes when it changes. Each tap calls onDismiss before its
 * action, either switching to that profile's key or calling onSettings. The caller owns the
 * expanded flag and must clear it in onDismiss.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

@Composable
fun IdentityMenu(
    state: AppState,
    expanded: Boolean,
    onDismiss: () -> Unit,
    onSettings: () -> Unit
) {
    // Returning before any composable call drops the popup and every remembered fade state, so
    // reopening the menu replays the fade-ins.
    if (!expanded) return
    val parked by state.parkedProfiles.collectAsState()
    val density = LocalDensity.current
    // IntOffset takes pixels, so 50dp is converted first: at density 2.0 the popup sits 100 px
    // below the parent's top-left corner.
    val anchorOffset = with(density) { 50.dp.roundToPx() }

    Popup(
        alignment = Alignment.TopStart,
        offset = IntOffset(0, anchorOffset),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        // Pill: translucent dark background, no border.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(28.dp))
                .background(Color.Black.copy(alpha = 0.60f))
                .padding(6.dp)
                .heightIn(max = 420.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            parked.forEachIndexed { index, p ->
                FadeInItem(index = index) {
                    Avatar(p.avatar, 44.dp, false) {
                        onDismiss()
                        state.switchToProfile(p.key)
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
            // Passing parked.size as the index makes the settings button fade in last: with three
            // parked profiles its delay is 210 ms.
            FadeInItem(index = parked.size) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(PsColors.tileBg)
                        .border(2.dp, PsColors.frame, CircleShape)
                        .clickable {
                            onDismiss()
                            onSettings()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Rounded.Settings, null, tint = Color.White)
                }
            }
        }
    }
}

@Composable
private fun FadeInItem(index: Int, content: @Composable () -> Unit) {
    // The state starts hidden and targets visible at once, so the enter animation runs on first
    // composition; remember keeps recompositions from restarting it.
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
    AnimatedVisibility(
        visibleState = visibleState,
        enter = fadeIn(tween(durationMillis = 220, delayMillis = 70 * index)),
        exit = fadeOut()
    ) { content() }
}
