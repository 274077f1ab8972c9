/*
 * Slides the offset out by the stored width, then dismisses the entry by its id.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

import org.quaveto.evritro.vm.AppState

internal suspend fun dismissNotification(
    offsetX: Animatable<Float, AnimationVector1D>,
    toRight: Boolean,
    state: AppState,
    n: NotifEntry,
    widthDelegate: MutableState<Int>,
) {
    val width = widthDelegate.value.toFloat()
    // A width of 300 gives 300 to the right and -300 to the left.
    val target = if (toRight) width else -width
    offsetX.animateTo(target, animationSpec = tween(durationMillis = 180))
    // Runs only once the 180 ms slide finishes; if the animation is cancelled, this is never
    // reached.
    state.dismissNotif(n.id)
}
