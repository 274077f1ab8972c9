/*
 * Groups five constants: two Float ratios and three Int sizes.
 */
package org.quaveto.evritro.ui.components

object QrScanDialogDefaults {
    const val HOLE_FRACTION = 0.33f
    const val CORNER_DP = 24
    const val DIM_ALPHA = 0.6f
    const val RING_DP = 3
    const val HINT_GAP_DP = 28
}
