package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

/** This album's photo by id. */
internal suspend fun fetchAlbumPhoto(
    state: AppState,
    node: String,
    album: Album,
    pid: String,
): ByteArray? = state.loadAlbumPhoto(node, album.id, pid)
