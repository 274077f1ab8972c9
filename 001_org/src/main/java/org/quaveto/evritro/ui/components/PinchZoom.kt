/*
 * Turns two-finger pinches into clamped scale changes and single-finger double taps into a zoom
 * toggle. Each new scale goes out through onScale, while the caller keeps the value and returns it
 * through scale. Each gesture is followed from the first down until every pointer lifts, and only
 * then is it judged as a possible tap.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Двухпальцевый pinch-zoom и дабл-тап. Вызывается `onScale(newScale)` —
 * caller хранит scale.
 */
internal fun Modifier.pinchZoom(
    scale: () -> Float,
    onScale: (Float) -> Unit
): Modifier = this.pointerInput(Unit) {
    // Tap history sits outside awaitEachGesture so it lasts across gestures; -1 means no first tap
    // is waiting.
    var lastTapTime = -1L
    var lastTapPos = Offset.Zero
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false)
        var moved = Offset.Zero
        var multiTouch = false
        var upTime = down.uptimeMillis
        while (true) {
            val event = awaitPointerEvent()
            val pressed = event.changes.count { it.pressed }
            // The zoom factor multiplies the current scale and the result is clamped to MIN..MAX.
            // For example, scale 3.5 with zoom 1.5 gives 5.25, which is stored as 4.
            if (pressed > 1) {
                multiTouch = true
                val zoom = event.calculateZoom()
                if (zoom != 1f) {
                    onScale((scale() * zoom).coerceIn(PinchZoomConst.MIN, PinchZoomConst.MAX))
                    event.changes.forEach { it.consume() }
                }
            } else {
                moved += event.calculatePan()
            }
            // upTime follows the latest event, so the double-tap interval runs from release rather
            // than press.
            event.changes.firstOrNull()?.let { upTime = it.uptimeMillis }
            if (event.changes.none { it.pressed }) break
        }
        // A pinch, or a single-finger drag longer than touch slop, is not a tap and leaves the tap
        // history unchanged.
        if (multiTouch || moved.getDistance() > viewConfiguration.touchSlop) return@awaitEachGesture

        // Single-finger tap: считаем время/позицию, дабл-тап переключает zoom.
        val isDoubleTap = lastTapTime >= 0 &&
            upTime - lastTapTime < PinchZoomConst.DOUBLE_TAP_TIMEOUT_MS &&
            (down.position - lastTapPos).getDistance() < viewConfiguration.touchSlop * PinchZoomConst.DOUBLE_TAP_SLOP_MULTIPLIER

        // Clearing the history means a third quick tap starts a new pair instead of toggling
        // again.
        if (isDoubleTap) {
            lastTapTime = -1L
            onScale(if (scale() > 1f) 1f else PinchZoomConst.DOUBLE_TAP_SCALE)
        } else {
            lastTapTime = upTime
            lastTapPos = down.position
        }
    }
}
