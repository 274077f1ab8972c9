/*
 * Immutable value of fifteen fields: id, pid, dir, priority, type, kind, ts, attempts and state
 * are non-null, while peer, payload, result, processed_ts, gid and origin may be null.
 */
package org.quaveto.evritro.db

data class Event(
  val id: Long,
  val pid: String,
  val dir: Long,
  val priority: Long,
  val type: String,
  val peer: String?,
  val kind: String,
  val payload: String?,
  val ts: Long,
  val attempts: Long,
  val state: Long,
  val result: String?,
  val processed_ts: Long?,
  val gid: String?,
  val origin: String?,
)
