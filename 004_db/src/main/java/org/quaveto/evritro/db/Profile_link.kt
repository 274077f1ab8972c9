/*
 * Holds pid, node, linked and ord; equals and hashCode use all four.
 */
package org.quaveto.evritro.db

data class Profile_link(
  val pid: String,
  val node: String,
  val linked: String,
  val ord: Long,
)
