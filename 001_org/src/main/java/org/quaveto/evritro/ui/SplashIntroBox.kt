/*
 * Animates content in once, using the entrance style chosen by intro; no background of its own is
 * drawn. One Animatable progress value moves from 0 toward 1, and the outer graphicsLayer turns it
 * into a vertical squash, a fade, or a shrink-and-fade. Focus also blurs the inner content. Crt
 * draws a fading horizontal line on top.
 */
package org.quaveto.evritro.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Duration for every style except Fluorescent; its five steps also add up to 320 ms
 * (60+50+45+45+120).
 */
private const val INTRO_MS = 320

/** Per-step (target, duration ms) off→full. */
private val FLUORESCENT_STEPS =
    listOf(0.65f to 60, 0.10f to 50, 0.85f to 45, 0.25f to 45, 1.0f to 120)

/**
 * At p=0 the content is squashed to 2% of its height; at p=0.5 scaleY is 0.02+0.98*0.5=0.51.
 */
private const val CRT_MIN_SCALE = 0.02f
private const val CRT_BEAM_DP = 3
private const val CRT_BEAM_ALPHA = 0.85f
/**
 * Focus starts 12% enlarged with an 18 dp blur, and both ease to none at p=1.
 */
private const val FOCUS_START_SCALE = 1.12f
private const val FOCUS_BLUR_DP = 18f

/**
 * Wrap a content screen in this box: it animates [content] in using
 * [intro]. It shows no intro surface of its own; the parent's background
 * shows through.
 */
@Composable
internal fun SplashIntroBox(intro: SplashIntro, content: @Composable BoxScope.() -> Unit) {
    val progress = remember { Animatable(0f) }
    // Keyed on intro, so a new style restarts the animation from the current progress; progress is
    // not reset to 0.
    LaunchedEffect(intro) {
        if (intro == SplashIntro.Fluorescent) {
            // Each animateTo suspends until it finishes, so the steps play in order and alpha
            // flickers up and down before settling at 1.
            for ((target, ms) in FLUORESCENT_STEPS) {
                progress.animateTo(target, tween(ms, easing = LinearEasing))
            }
        } else {
            progress.animateTo(1f, tween(INTRO_MS, easing = FastOutSlowInEasing))
        }
    }
    val p = progress.value

    Box(
        Modifier.graphicsLayer {
            when (intro) {
                SplashIntro.Crt -> { scaleY = CRT_MIN_SCALE + (1f - CRT_MIN_SCALE) * p; scaleX = 1f; alpha = 1f }
                SplashIntro.Fluorescent -> alpha = p
                SplashIntro.Focus -> {
                    alpha = p
                    val s = FOCUS_START_SCALE + (1f - FOCUS_START_SCALE) * p
                    scaleX = s; scaleY = s
                }
                SplashIntro.Crossfade -> alpha = p
            }
        },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = if (intro == SplashIntro.Focus) {
                Modifier.blur(((1f - p) * FOCUS_BLUR_DP).dp)
            } else {
                Modifier
            },
            contentAlignment = Alignment.Center,
        ) { content() }
        // The beam's alpha is (1-p)*0.85, so 0.425 at p=0.5, and the beam is dropped once p
        // reaches 1.
        if (intro == SplashIntro.Crt && p < 1f) {
            Box(
                Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .height(CRT_BEAM_DP.dp)
                    .background(Color.White.copy(alpha = (1f - p) * CRT_BEAM_ALPHA)),
            )
        }
    }
}
