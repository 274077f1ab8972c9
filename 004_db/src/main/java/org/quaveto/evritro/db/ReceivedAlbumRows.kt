/*
 * Holds one immutable row linking a peer message to an album id and timestamp.
 */
package org.quaveto.evritro.db

data class ReceivedAlbumRows(
    val peer: String,
    val msg_id: String,
    val ts: Long,
    val from_node: String,
    val album_id: String,
    val hide_after_seen: Long,
    val erotic: Long
)
