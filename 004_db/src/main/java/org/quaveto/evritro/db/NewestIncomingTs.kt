/*
 * Immutable pairing of a peer string with an optional Long timestamp.
 */
package org.quaveto.evritro.db

data class NewestIncomingTs(
  val peer: String,
  val ts: Long?
)
