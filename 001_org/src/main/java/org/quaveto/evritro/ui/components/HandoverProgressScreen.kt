/*
 * Draws a full-screen overlay for a device handover: a near-opaque scrim column centers a spinning
 * icon, a status line picked by the clone flag, the device name, and an optional percentage. The
 * composable keeps no state of its own beyond a remembered interaction source, so callers advance
 * it by recomposing with new progress values. A preview renders it at 40 percent.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.interaction.MutableInteractionSource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.takeover_copying
import evritro.shared.generated.resources.takeover_moving

/**
 * Fullscreen blocking overlay shown while a device handover runs. Covers the whole UI
 * with a translucent dark scrim that swallows clicks without any indication.
 * [clone] picks the "copying" text instead of the "moving" one. [progress] is overall
 * 0..1: the rotating [EmptyListIcon] always spins, and a live % is shown under the
 * device name once it goes past zero.
 */
@Composable
fun HandoverProgressScreen(
    deviceName: String,
    progress: Float = 0f,
    clone: Boolean = false,
) {
    // Remembered so the same source survives recompositions; with no indication attached, it only
    // fills the clickable parameters.
    val interaction = remember { MutableInteractionSource() }
    // The root's no-op click handler consumes taps so controls underneath stay unreachable, and
    // padding comes after it so the margins catch taps too.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PsColors.bg.copy(alpha = 0.96f))
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = {},
            )
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The fixed 64 dp box sets the spinner's size.
        Column(Modifier.size(64.dp)) {
            EmptyListIcon(loading = true)
        }
        Spacer(Modifier.height(20.dp))
        Text(
            text = stringResource(if (clone) Res.string.takeover_copying else Res.string.takeover_moving),
            color = PsColors.online,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = deviceName,
            color = androidx.compose.ui.graphics.Color.White,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
        // Zero, negative and NaN values all fail this check and hide the line, leaving only the
        // spinner. For example, 0.4 shows "40 %", 1.7 is coerced to 1 and shows "100 %", and toInt
        // truncates 0.999 to "99 %".
        if (progress > 0f) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = "${(progress.coerceIn(0f, 1f) * 100).toInt()} %",
                color = PsColors.online,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Renders the overlay at 40 percent inside the app's preview wrapper.
 */
@Preview
@Composable
private fun HandoverProgressScreenPreview() {
    PsPreview {
        HandoverProgressScreen(deviceName = "Pixel 7", progress = 0.4f)
    }
}
