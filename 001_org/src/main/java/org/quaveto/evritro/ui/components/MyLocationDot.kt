/*
 * Draws a location marker from two centered blue circles: a fixed dot with a white border, and a
 * ring under it whose size and opacity follow one endlessly repeating progress value from 0 to 1.
 * The outer box is fixed at the full ring size, so the layout stays the same while the ring scales
 * inside it.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

val GOOGLE_BLUE = Color(0xFF4285F4)

private const val DOT_DP = 16f
private const val RING_DP = 48f
private const val BORDER_DP = 2.5f
private const val RING_ALPHA = 0.35f
private const val PULSE_MS = 1600

/** "You are here" marker: pulsing ring + dot. */
@Composable
fun MyLocationDot() {
    val infinite = rememberInfiniteTransition(label = "myLocation")
    // Progress rises linearly from 0 to 1 over 1600 ms, then jumps back to 0 (Restart), so each
    // pulse starts again at the dot instead of shrinking back.
    val progress by infinite.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(PULSE_MS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "pulse",
    )
    Box(modifier = Modifier.size(RING_DP.dp), contentAlignment = Alignment.Center) {
        Box(
            Modifier.size(RING_DP.dp)
                .graphicsLayer {
                    // ring grows from the dot size up to the full ring size
                    val s = DOT_DP / RING_DP + (1f - DOT_DP / RING_DP) * progress
                    scaleX = s
                    scaleY = s
                    alpha = (1f - progress) * RING_ALPHA
                }
                .clip(CircleShape)
                .background(GOOGLE_BLUE)
        )
        // Declared after the ring, so it is drawn on top and covers the ring's center.
        Box(
            Modifier.size(DOT_DP.dp)
                .clip(CircleShape)
                .background(GOOGLE_BLUE)
                .border(BORDER_DP.dp, Color.White, CircleShape)
        )
    }
}

@Preview
@Composable
private fun MyLocationDotPreview() {
    PsPreview { MyLocationDot() }
}
