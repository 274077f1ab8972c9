/*
 * Immutable value pairing a pid with a non-null peer string; equality compares both fields.
 */
package org.quaveto.evritro.db

data class Convo(
  val pid: String,
  val peer: String,
)
