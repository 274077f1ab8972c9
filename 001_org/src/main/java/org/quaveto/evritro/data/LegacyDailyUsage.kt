/*
 * Holds one day's resource usage in a serializable form and turns it into a DailyResourceUsage.
 */
package org.quaveto.evritro.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the input; kotlinx.serialization then fills in the null
 * or zero default.
 */
@Serializable
data class LegacyDailyUsage(
    val date: String,
    val cpuMinPercent: Double? = null,
    val cpuMaxPercent: Double? = null,
    val cpuSumPercent: Double = 0.0,
    val cpuSamples: Int = 0,
    val batteryMinPercent: Int? = null,
    val batteryMaxPercent: Int? = null,
    val batteryDrainedPercent: Int = 0,
    val rxBytesTotal: Long = 0,
    val txBytesTotal: Long = 0,
    val packetKindBytes: Map<String, Long> = emptyMap(),
    val foregroundMs: Long = 0,
    val backgroundMs: Long = 0,
    val notifiedThresholdMb: Long = 0,
) {
    /**
     * Arguments are passed by position, so their order must match the DailyResourceUsage
     * constructor; swapping same-typed neighbours such as rxBytesTotal and txBytesTotal would
     * still compile.
     */
    fun toModel() = DailyResourceUsage(
        date, cpuMinPercent, cpuMaxPercent, cpuSumPercent, cpuSamples,
        batteryMinPercent, batteryMaxPercent, batteryDrainedPercent,
        rxBytesTotal, txBytesTotal, packetKindBytes,
        foregroundMs, backgroundMs, notifiedThresholdMb
    )
}
