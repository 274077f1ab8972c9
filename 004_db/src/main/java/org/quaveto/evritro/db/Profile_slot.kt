/*
 * Holds seven non-null fields; created, parked_at, active and deleted are Long.
 */
package org.quaveto.evritro.db

data class Profile_slot(
  val pid: String,
  val name: String,
  val key: String,
  val created: Long,
  val parked_at: Long,
  val active: Long,
  val deleted: Long,
)
