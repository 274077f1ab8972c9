/*
 * Holds one resource_usage row without its pid: CPU min, max, sum and sample count, battery range
 * and drain, rx/tx bytes, and foreground and background milliseconds.
 */
package org.quaveto.evritro.db

public data class UsageDays(
  public val date: String,
  public val cpu_min: Double?,
  public val cpu_max: Double?,
  public val cpu_sum: Double,
  public val cpu_samples: Long,
  public val battery_min: Long?,
  public val battery_max: Long?,
  public val battery_drained: Long,
  public val rx_bytes: Long,
  public val tx_bytes: Long,
  public val foreground_ms: Long,
  public val background_ms: Long,
  public val notified_threshold_mb: Long,
)
