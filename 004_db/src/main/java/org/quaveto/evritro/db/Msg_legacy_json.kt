/*
 * Holds a peer, an id and a ts alongside one json string, all non-null and immutable.
 */
package org.quaveto.evritro.db

data class Msg_legacy_json(
    val peer: String,
    val id: String,
    val ts: Long,
    val json: String,
)
