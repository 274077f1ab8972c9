/*
 * Immutable value holding pid, col and key strings, nullable peer and data_ text, and two Long
 * fields.
 */
package org.quaveto.evritro.db

data class Content(
  val pid: String,
  val col: String,
  val key: String,
  val peer: String?,
  val data_: String?,
  val complete: Long,
  val updated_ts: Long,
)
