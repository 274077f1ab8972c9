/*
 * Immutable peer record in which only geohash may be null and every other field is required.
 */
package org.quaveto.evritro.db

data class Peer (
  val pid: String,
  val node: String,
  val ts: Long,
  val geohash: String?,
  val json: String
)
