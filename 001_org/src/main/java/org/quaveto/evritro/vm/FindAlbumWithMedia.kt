/*
 * Finds the album, among messages this node sent to each peer in ALBUM_STORAGES, that holds a
 * photo or video with the given id; earlier peers win.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album

internal suspend fun AppState.findAlbumWithMedia(
    mediaId: String
): Album? {
    val id = mediaId
    if (id.isBlank()) return null
    return AppState.ALBUM_STORAGES.firstNotNullOfOrNull { peerId ->
        dbManager.messagesMeta(peerId)
            .asSequence()
            .filter { isMe(it.from) }
            .mapNotNull { it.album }
            .firstOrNull { album ->
                album.photos.any { it.id == id } ||
                        album.videos.any { it.id == id }
            }
    }
}
