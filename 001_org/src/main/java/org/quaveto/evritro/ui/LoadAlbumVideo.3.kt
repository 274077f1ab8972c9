package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

/**
 * Holds node and album id; the viewer passes only the video id.
 */
internal class LoadAlbumVideo(
    private val state: AppState,
    private val node: String,
    private val alb: Album
) : suspend (String) -> ByteArray? {
    override suspend fun invoke(vid: String): ByteArray? =
        state.loadAlbumVideo(node, alb.id, vid)
}
