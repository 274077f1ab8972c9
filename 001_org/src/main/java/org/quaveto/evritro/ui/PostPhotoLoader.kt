package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

/**
 * Bound to one post; the album and photo id are supplied by the caller on each load.
 */
private class PostPhotoLoader(
    private val state: AppState,
    private val post: ChatMsg
) : suspend (Album, String) -> ByteArray? {
    // Own posts use the post image store, other authors' posts their album photos
    override suspend fun invoke(album: Album, pid: String): ByteArray? {
        return if (state.isMe(post.from)) {
            state.loadPostImage(pid)
        } else {
            state.loadAlbumPhoto(post.from, album.id, pid)
        }
    }
}
