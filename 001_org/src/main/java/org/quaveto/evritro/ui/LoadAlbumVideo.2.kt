package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class LoadAlbumVideo(
    private val appState: AppState,
    private val post: ChatMsg,
    private val alb: Album
) : suspend (String) -> ByteArray? {
    /**
     * Album videos are looked up by author, album id, then video id.
     */
    override suspend fun invoke(vid: String) = appState.loadAlbumVideo(post.from, alb.id, vid)
}
