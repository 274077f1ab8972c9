/*
 * Holds one string value v under pid and key k, all three non-null.
 */
package org.quaveto.evritro.db

data class Kv(
  val pid: String,
  val k: String,
  val v: String,
)
