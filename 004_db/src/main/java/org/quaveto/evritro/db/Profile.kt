/*
 * Immutable profile record whose flag-like fields, such as vip, web3 and deleted, are non-null
 * Long rather than Boolean, and whose optional text fields are nullable.
 */
package org.quaveto.evritro.db

data class Profile (
  val pid: String,
  val node: String,
  val display_name: String,
  val bio: String,
  val age: Long?,
  val height_cm: Long?,
  val weight_kg: Long?,
  val prefs: String?,
  val looking_for: String?,
  val vip: Long,
  val plat: String?,
  val form: String?,
  val web3: Long,
  val hearts: Long,
  val tip_open: Long,
  val demo: Long,
  val socials: String?,
  val lang: String?,
  val stars: Long?,
  val hearts_given_known: Long,
  val active_id: String?,
  val active_since: Long,
  val pub_key: String?,
  val node_sig: String?,
  val role_cert: String?,
  val business: String?,
  val deleted: Long
)
