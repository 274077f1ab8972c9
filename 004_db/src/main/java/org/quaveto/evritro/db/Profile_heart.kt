/*
 * Holds pid, node, target and ord; data class equality compares all four.
 */
package org.quaveto.evritro.db

data class Profile_heart(
  val pid: String,
  val node: String,
  val target: String,
  val ord: Long,
)
