/*
 * Holds one immutable row of daily CPU, battery, traffic and foreground or background figures per
 * pid.
 */
package org.quaveto.evritro.db

/**
 * Min and max fields may be null, while sums and counts never are.
 */
data class Resource_usage(
    val pid: String,
    val date: String,
    val cpu_min: Double?,
    val cpu_max: Double?,
    val cpu_sum: Double,
    val cpu_samples: Long,
    val battery_min: Long?,
    val battery_max: Long?,
    val battery_drained: Long,
    val rx_bytes: Long,
    val tx_bytes: Long,
    val foreground_ms: Long,
    val background_ms: Long,
    val notified_threshold_mb: Long
)
