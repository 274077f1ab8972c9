/*
 * Shifts the offset by the drag delta at once; snapTo cancels any running animation.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun dragOffset(offsetX: Animatable<Float, AnimationVector1D>, dragAmount: Float) {
    offsetX.snapTo(offsetX.value + dragAmount)
}
