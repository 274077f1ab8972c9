/*
 * Suspends until the offset reaches zero under animateTo's default spring spec.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateOffsetToZero(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f)
}
