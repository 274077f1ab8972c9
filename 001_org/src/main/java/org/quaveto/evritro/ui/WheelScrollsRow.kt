package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Maps the mouse wheel to list scrolling.
 *
 * The scroll deltas of all pointer changes are summed; the x part is used when it is non-zero,
 * otherwise the y part, and the result is dispatched to the list and the changes are consumed.
 */
fun Modifier.wheelScrollsRow(state: LazyListState): Modifier = pointerInput(state) {
    awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent()
            if (event.type != PointerEventType.Scroll) continue
            val delta = event.changes.fold(Offset.Zero) { acc, c -> acc + c.scrollDelta }
            // Horizontal wheel input wins when present, so an ordinary vertical wheel still
            // scrolls this row sideways.
            val d = if (delta.x != 0f) delta.x else delta.y
            if (d != 0f) {
                // One wheel step of 1f becomes 48 pixels of list scroll; a delta of -2f scrolls 96
                // pixels back.
                state.dispatchRawDelta(d * 48f)
                // Consumed only when a scroll was dispatched, so zero-delta events stay available
                // to other handlers.
                event.changes.forEach { it.consume() }
            }
        }
    }
}
