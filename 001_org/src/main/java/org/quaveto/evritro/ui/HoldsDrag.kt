/*
 * Two pointer modifiers that lock tab swiping through TabSwipeGate while a press moves mostly
 * along one axis. Each gesture tracks only its first pointer, adds up that pointer's movement, and
 * acquires the gate at most once when the axis test passes. The release sits in a finally block,
 * so it also runs when the loop ends early or the coroutine is cancelled, pairing each acquire
 * with one release.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import kotlin.math.abs

/** Slop before a press counts as a drag that should lock tab swiping. */
private const val HOLD_SLOP_PX = 24f

/**
 * Holds the [TabSwipeGate] for the lifetime of a horizontal drag
 * anywhere on this element.
 * Observes on the Initial pass and never consumes, so other handlers still
 * receive the events.
 */
fun Modifier.holdsHorizontalDrag(): Modifier = pointerInput(Unit) {
    awaitEachGesture {
        // With requireUnconsumed = false, tracking still starts when a child has already consumed
        // the down event.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        var dx = 0f
        var dy = 0f
        var acquired = false
        try {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val changes = event.changes
                // The loop ends once the first pointer drops out of the event, and other pointers
                // are ignored.
                val change = changes.firstOrNull { it.id == down.id } ?: break
                // This reads the movement even after another handler has consumed it.
                val delta = change.positionChangeIgnoreConsumed()
                dx += delta.x
                dy += delta.y
                // With dx 30 and dy 10, the test passes (30 > 24 and 30 > 10). With dx 30 and dy
                // 40 it fails, but the totals keep growing, so a later move can still pass.
                if (!acquired && abs(dx) > HOLD_SLOP_PX && abs(dx) > abs(dy)) {
                    acquired = true
                    TabSwipeGate.acquire()
                }
                if (!change.pressed) break
            }
        } finally {
            if (acquired) TabSwipeGate.release()
        }
    }
}

/** Vertical-drag counterpart of [holdsHorizontalDrag]. */
fun Modifier.holdsVerticalDrag(): Modifier = pointerInput(Unit) {
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        var dx = 0f
        var dy = 0f
        var acquired = false
        try {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val changes = event.changes
                val change = changes.firstOrNull { it.id == down.id } ?: break
                val delta = change.positionChangeIgnoreConsumed()
                dx += delta.x
                dy += delta.y
                // Same test as the horizontal version, with the axes swapped.
                if (!acquired && abs(dy) > HOLD_SLOP_PX && abs(dy) > abs(dx)) {
                    acquired = true
                    TabSwipeGate.acquire()
                }
                if (!change.pressed) break
            }
        } finally {
            if (acquired) TabSwipeGate.release()
        }
    }
}
