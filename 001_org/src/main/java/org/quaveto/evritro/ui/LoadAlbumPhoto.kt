package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class LoadAlbumPhoto(
    private val appState: AppState,
    private val post: ChatMsg,
    private val alb: Album
) : suspend (String) -> ByteArray? {
    /**
     * Album photos are looked up by author, album id, then photo id.
     */
    override suspend fun invoke(pid: String) = appState.loadAlbumPhoto(post.from, alb.id, pid)
}
