/*
 * Splits a lazy grid's cross axis into at least minCount columns, adding more while each column
 * can still be minSize wide.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

data class AdaptiveMinColumns(
    val minSize: Dp,
    val minCount: Int
) : GridCells {

    override fun Density.calculateCrossAxisCellSizes(
        availableSize: Int,
        spacing: Int
    ): List<Int> {
        val minPx = minSize.roundToPx()
        // Each column needs minPx plus one spacing, and adding one spacing to the width covers the
        // last column having none. For example, width 1000, spacing 10 and minPx 240 give 1010/250
        // = 4 columns.
        val count = maxOf(minCount, (availableSize + spacing) / (minPx + spacing))
        val colSize = (availableSize - spacing * (count - 1)) / count
        // Continuing the example, 970/4 gives 242 with remainder 2, so the columns are 243, 243,
        // 242 and 242.
        val remainder = (availableSize - spacing * (count - 1)) % count
        // leftover pixels go one each to the first columns
        return List(count) { colSize + if (it < remainder) 1 else 0 }
    }
}
