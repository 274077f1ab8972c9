/*
 * Turns pointer drags into scroll deltas on a ScrollableState and, once the pointer is released,
 * keeps the content moving with a fling. Two chained pointerInput handlers share a holder for the
 * fling Job. The first cancels that job on every press. The second feeds drag deltas and velocity
 * samples, then stores a newly launched fling there. Pager states settle through PagerSettle, and
 * other states glide with exponential decay.
 */
package org.quaveto.evritro.ui

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Desktop variant of Modifier.touchDragScroll: drag-to-scroll with a fling on release.
fun Modifier.touchDragScroll(
    state: ScrollableState,
    reverse: Boolean = false,
    horizontal: Boolean = false,
    enabled: () -> Boolean = { true },
): Modifier = composed {
    // Releasing a drag starts a fresh fling; a new "down" stops an in-flight one.
    // state+reverse key the drag pipeline so it is re-created if either changes.
    val scope = rememberCoroutineScope()
    val flingRef = remember { mutableStateOf<Job?>(null) }
    // The finger delta is negated unless reverse is set, so the content follows the pointer.
    val s = if (reverse) 1f else -1f
    val downModifier =
        Modifier.pointerInput(Unit) {
            awaitEachGesture {
                // Presses that children already consumed still count.
                awaitFirstDown(requireUnconsumed = false)
                flingRef.value?.cancel()
            }
        }
    val dragModifier =
        Modifier.pointerInput(state, reverse) {
            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false)
                // When disabled, the gesture ends without scrolling or starting a new fling.
                if (!enabled()) return@awaitEachGesture
                val tracker = VelocityTracker()
                tracker.addPosition(down.uptimeMillis, down.position)
                drag(down.id) { change ->
                    val delta = change.positionChange()
                    // Only the axis chosen by horizontal is scrolled, and the other is ignored.
                    state.dispatchRawDelta(s * if (horizontal) delta.x else delta.y)
                    tracker.addPosition(change.uptimeMillis, change.position)
                    // Consuming each change keeps other handlers from acting on the same movement.
                    change.consume()
                }
                val v = tracker.calculateVelocity()
                val velocity = if (horizontal) v.x else v.y
                // Fling a Pager with snap-settle (PagerSettle); inertial-scroll others with a
                // smooth exponential-decay glide.
                flingRef.value =
                    scope.launch {
                        if (state is PagerState) {
                            PagerSettle.settle(state, s * velocity)
                            return@launch
                        }
                        // The decay value is a running offset from 0, so each frame sends only its
                        // difference; for example, values 0, 12, 20 send 12 and then 8.
                        var last = 0f
                        val anim =
                            AnimationState(
                                initialValue = 0f,
                                initialVelocity = s * velocity,
                            )
                        // A friction multiplier of 2 stops the glide sooner than a multiplier of 1
                        // would.
                        anim.animateDecay(exponentialDecay(frictionMultiplier = 2f)) {
                            state.dispatchRawDelta(value - last)
                            last = value
                        }
                    }
            }
        }
    then(downModifier).then(dragModifier)
}
