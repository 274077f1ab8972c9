/*
 * Returns an animated color that blinks when its target changes. It moves to the new color and
 * back to the previous one three times, then settles on the new color. That makes seven 560 ms
 * tweens, about 3.9 seconds.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
fun animatedStatusColor(target: Color): Color {
    // The Animatable starts at the first target, so the first composition shows no blink.
    val anim = remember { Animatable(target) }
    // A new target restarts this effect and cancels any blink in progress, so old may be a color
    // from partway through a blink.
    LaunchedEffect(target) {
        val old = anim.value
        if (old == target) return@LaunchedEffect
        // Blink between the new and the previous color before settling on the new one.
        repeat(AnimatedStatusColorDefaults.BLINKS) {
            anim.animateTo(target, tween(AnimatedStatusColorDefaults.STEP_MS))
            anim.animateTo(old, tween(AnimatedStatusColorDefaults.STEP_MS))
        }
        anim.animateTo(target, tween(AnimatedStatusColorDefaults.STEP_MS))
    }
    return anim.value
}
