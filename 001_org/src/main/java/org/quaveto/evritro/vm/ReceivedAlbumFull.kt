package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album

/**
 * Loads the full album from the stored chat message of a received-album entry;
 * falls back to the entry's own album.
 */
internal suspend fun AppState.receivedAlbumFull(rec: AppState.ReceivedAlbum): Album? {
    // Without a message id, the entry's own album is used.
    val id = rec.msgId ?: return rec.album
    val msg = dbManager.message(rec.peer ?: return rec.album, id)
    // A missing message, or one without an album, also falls back.
    return msg?.album ?: rec.album
}
