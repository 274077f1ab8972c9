package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

/** An album video by node and id. */
internal suspend fun fetchAlbumVideo(
    state: AppState,
    node: String,
    album: Album,
    vid: String,
): ByteArray? = state.loadAlbumVideo(node, album.id, vid)
