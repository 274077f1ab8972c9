package org.quaveto.evritro.ui.theme

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.graphics.Color

object AccentPalette {
    const val DEFAULT_INDEX = 0

    /** Swatches per row in the picker; 2 rows total. */
    const val PER_ROW = 8

    /** Single accent index — drives PsColors.Online. */
    val index = mutableIntStateOf(DEFAULT_INDEX)

    const val KV_KEY = "accent_color"

    /**
     * Indices are positions in this list, so reordering or inserting changes which colour an
     * existing index selects. The 16 entries fill 2 rows of PER_ROW.
     */
    val COLORS: List<Color> = listOf(
        Color(0xFF00E676), // 0  green (default)
        Color(0xFF69F0AE), // 1  light green
        Color(0xFF1DE9B6), // 2  teal
        Color(0xFF00E5FF), // 3  cyan
        Color(0xFF40C4FF), // 4  light blue
        Color(0xFF448AFF), // 5  blue
        Color(0xFF7C4DFF), // 6  deep purple
        Color(0xFFE040FB), // 7  purple
        Color(0xFFFF4081), // 8  pink
        Color(0xFFFF5252), // 9  red
        Color(0xFFFF6E40), // 10 deep orange
        Color(0xFFFF9100), // 11 orange
        Color(0xFFFFC400), // 12 amber
        Color(0xFFF5C518), // 13 gold
        Color(0xFFEEFF41), // 14 lime
        Color(0xFFFFFFFF), // 15 white
    )

    /**
     * Clamps out-of-range indices instead of throwing: -3 gives green (0), 20 gives white (15).
     */
    fun colorAt(i: Int): Color = COLORS[i.coerceIn(0, COLORS.lastIndex)]
}
