package org.quaveto.evritro.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp

/**
 * Measures the element 2.dp wider on both sides (and, optionally, taller at the
 * top/bottom) than its slot and offsets it so it overflows onto the window
 * border, while reporting the original width to the parent. Pass only the flags
 * matching the edges the element is pinned to.
 */
fun Modifier.stretchToWindowBorder(top: Boolean = false, bottom: Boolean = false) = layout { m, c ->
    val b = 2.dp.roundToPx()
    // Extra height only for the pinned edges, e.g. b = 4 px gives v = 8 with both set.
    val v = (if (top) b else 0) + (if (bottom) b else 0)
    val p = m.measure(c.copy(
        minWidth = c.maxWidth + 2 * b, maxWidth = c.maxWidth + 2 * b,
        maxHeight = if (c.hasBoundedHeight) c.maxHeight + v else c.maxHeight,
    ))
    // Reports the slot width and height minus v, so b px spill past each side without enlarging
    // the parent.
    layout(c.maxWidth, p.height - v) { p.place(-b, if (top) -b else 0) }
}
