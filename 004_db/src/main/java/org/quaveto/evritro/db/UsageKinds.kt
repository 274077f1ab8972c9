/*
 * Holds one resource_usage_kind row without its pid: the byte total for one kind on one date.
 */
package org.quaveto.evritro.db

public data class UsageKinds(
  public val date: String,
  public val kind: String,
  public val bytes: Long,
)
