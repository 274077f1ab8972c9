package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.data.ReceivedAlbumRow

/** Builds a slim received-album entry (first photo with cover bytes, first video) from the stored chat message. */
internal suspend fun AppState.receivedAlbumFromChat(
    row: ReceivedAlbumRow,
): AppState.ReceivedAlbum? {
    // Returns null when the message or its album is gone.
    val album = dbManager.messageMeta(row.peer, row.msgId)?.album ?: return null
    val first = album.photos.firstOrNull()
    // Empty inline bytes count as missing and are loaded from stored media.
    val tile = first?.bytes?.takeIf { it.isNotEmpty() } ?: first?.let { dbManager.media(row.peer, it.id) }
    val slim = album.copy(
        photos = album.photos.take(1).map { it.copy(bytes = tile ?: ByteArray(0)) },
        videos = album.videos.take(1),
    )
    return AppState.ReceivedAlbum(row.from, slim, row.ts, row.peer, row.msgId)
}
