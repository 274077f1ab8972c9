package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

/** An album photo by node and id. */
internal suspend fun fetchAlbumPhotoOf(
    state: AppState,
    node: String,
    album: Album,
    pid: String,
): ByteArray? = state.loadAlbumPhoto(node, album.id, pid)
