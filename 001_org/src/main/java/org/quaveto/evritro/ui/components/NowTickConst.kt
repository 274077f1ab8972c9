package org.quaveto.evritro.ui.components

/**
 * Period of the "now" ticker, in milliseconds.
 */
internal object NowTickConst {
    /**
     * 30_000 ms is thirty seconds between ticks of the "now" value.
     */
    const val PERIOD_MS = 30_000L
}
