package org.quaveto.evritro.data

/**
 * Аккумулятор суточной статистики ресурсов за день [date].
 *
 * cpuMin/Max и batteryMin/Max равны null, пока за день не собран ни один сэмпл.
 */
data class DailyResourceUsage(
    val date: String,
    val cpuMinPercent: Double? = null,
    val cpuMaxPercent: Double? = null,
    val cpuSumPercent: Double = 0.0,
    val cpuSamples: Int = 0,
    val batteryMinPercent: Int? = null,
    val batteryMaxPercent: Int? = null,
    val batteryDrainedPercent: Int = 0,
    val rxBytesTotal: Long = 0L,
    val txBytesTotal: Long = 0L,
    /** Map kind → bytes. */
    val packetKindBytes: Map<String, Long> = emptyMap(),
    val foregroundMs: Long = 0L,
    val backgroundMs: Long = 0L,
    /** Last notified MB threshold. */
    val notifiedThresholdMb: Long = 0L,
) {
    /**
     * Null with no samples avoids dividing by zero; e.g. sum 150.0 over 3 samples gives 50.0.
     */
    val cpuAvgPercent: Double? get() =
        if (cpuSamples > 0) cpuSumPercent / cpuSamples else null

    /**
     * Received plus sent, e.g. 1000 rx and 500 tx give 1500.
     */
    val totalBytes: Long get() = rxBytesTotal + txBytesTotal
}
