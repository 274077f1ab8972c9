/*
 * Animates a horizontal offset back to zero using animateTo's default spring.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateOffsetBackToZero(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f)
}
