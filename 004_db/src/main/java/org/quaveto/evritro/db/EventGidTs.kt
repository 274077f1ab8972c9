/*
 * Pairs a gid string with a Long ts; unlike in Event, gid here cannot be null.
 */
package org.quaveto.evritro.db

data class EventGidTs(
  val gid: String,
  val ts: Long,
)
