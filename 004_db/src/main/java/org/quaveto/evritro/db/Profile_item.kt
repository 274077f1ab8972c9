/*
 * Holds pid, node, media_id and ord; equality and copy cover all four.
 */
package org.quaveto.evritro.db

data class Profile_item(
  val pid: String,
  val node: String,
  val media_id: String,
  val ord: Long,
)
