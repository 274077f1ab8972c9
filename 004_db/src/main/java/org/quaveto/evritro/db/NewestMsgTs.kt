/*
 * Same shape as NewestIncomingTs: a peer string and an optional Long timestamp.
 */
package org.quaveto.evritro.db

data class NewestMsgTs(
  val peer: String,
  val ts: Long?
)
