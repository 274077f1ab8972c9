package org.quaveto.evritro.data

/**
 * One received album as read back from the store: the peer, message id, timestamp and sender,
 * plus the album id and its hideAfterSeen / erotic flags.
 */
data class ReceivedAlbumRow(
    val peer: String,
    val msgId: String,
    val ts: Long,
    val from: String,
    val albumId: String,
    val hideAfterSeen: Boolean,
    val erotic: Boolean,
)
