package org.quaveto.evritro.ui

/** Konstanty sekce Spotřeba. */
internal object SpotrebaConst {
    /** Vzorkovací perioda měření (ms). */
    const val SAMPLE_INTERVAL_MS: Long = 10_000L

    /** Okno grafů ve dnech. */
    const val CHART_MAX_DAYS: Int = 30

    /** Práh prvního varování o objemu dat a krok dalších varování (MB). */
    const val DATA_WARNING_START_MB: Long = 500
    /**
     * With start 500 and step 100, warnings come at 500, 600, 700 MB and onward.
     */
    const val DATA_WARNING_STEP_MB: Long = 100

    /** Velikost okna Live historie (počet vzorků). */
    const val LIVE_HISTORY_SIZE: Int = 60

    /** Maximální počet řádků v přehledu počtů podle druhu. */
    const val KIND_COUNTS_MAX_ROWS: Int = 15
}
