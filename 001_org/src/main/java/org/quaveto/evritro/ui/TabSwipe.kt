/*
 * Turns a one-finger horizontal drag into a previous or next callback. The extension builds one
 * remembered pointer handler that follows the first finger down, sums its movement over the
 * gesture and decides only once that finger lifts. TabSwipeGate.blocked is read on every event and
 * again at the end.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import kotlin.math.abs

/**
 * Absolute horizontal travel in pixels a swipe must reach; 130 px qualifies, 110 px does not.
 */
private const val TAB_SWIPE_MIN_PX = 120f
/**
 * Horizontal travel must beat vertical times this; 150 px across with 90 px down passes, since 90
 * × 1.5 = 135.
 */
private const val TAB_SWIPE_DOMINANCE = 1.5f

/**
 * Horizontal swipe for tab switching. Fires only when the drag is
 * horizontal-dominant, travelled far enough, used exactly one finger and the
 * [TabSwipeGate] was not blocked during the gesture. The horizontal movement
 * is consumed once it qualifies so a vertical list underneath can't read it as a drag.
 */
@Composable
fun Modifier.tabSwipe(enabled: Boolean, onPrev: () -> Unit, onNext: () -> Unit): Modifier {
    // The handler is remembered once and keyed on Unit, so it reads the latest callbacks through
    // these states.
    val updatedPrev by rememberUpdatedState(onPrev)
    val updatedNext by rememberUpdatedState(onNext)
    if (!enabled) return this
    val swipeHandler = remember {
        PointerInputEventHandler {
            awaitEachGesture {
                // requireUnconsumed = false lets the gesture start even when a child already
                // consumed the down event.
                val start = awaitFirstDown(requireUnconsumed = false)
                var totalX = 0f
                var totalY = 0f
                var multiTouch = false
                while (true) {
                    val e = awaitPointerEvent()
                    val down = e.changes.count { it.pressed }
                    if (down > 1) multiTouch = true
                    // Once set, the flag stays set, so a block at any point cancels the whole
                    // gesture.
                    if (TabSwipeGate.blocked) multiTouch = true
                    val change = e.changes.firstOrNull { it.id == start.id } ?: break
                    // Movement already consumed by scrolling children still counts toward the
                    // totals.
                    val d = change.positionChangeIgnoreConsumed()
                    totalX += d.x
                    totalY += d.y
                    if (!multiTouch && abs(totalX) > TAB_SWIPE_MIN_PX && abs(totalX) > abs(totalY) * TAB_SWIPE_DOMINANCE) {
                        change.consume()
                    }
                    if (!change.pressed) break
                }
                if (multiTouch || TabSwipeGate.blocked) return@awaitEachGesture
                if (abs(totalX) < TAB_SWIPE_MIN_PX) return@awaitEachGesture
                if (abs(totalX) < abs(totalY) * TAB_SWIPE_DOMINANCE) return@awaitEachGesture
                // A negative total means a leftward drag, which selects next.
                if (totalX < 0f) updatedNext() else updatedPrev()
            }
        }
    }
    return pointerInput(Unit, swipeHandler)
}
