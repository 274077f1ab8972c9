/*
 * Minimal pairing of a node string with a non-null Long timestamp.
 */
package org.quaveto.evritro.db

data class PeerIdTs(
  val node: String,
  val ts: Long
)
