/*
 * Wraps one album of a post as a suspend function that loads that album's videos by id.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

private class AlbumVideoLoader(
    private val state: AppState,
    private val post: ChatMsg,
    private val album: Album
) : suspend (String) -> ByteArray? {
    override suspend fun invoke(vid: String): ByteArray? {
        // The album owner passed on is the post's sender.
        return state.loadAlbumVideo(post.from, album.id, vid)
    }
}
