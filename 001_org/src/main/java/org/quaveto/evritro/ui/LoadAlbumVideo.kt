package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

/**
 * Only the album's id is passed on; the rest of Album goes unused.
 */
internal suspend fun loadAlbumVideo(
    state: AppState,
    node: String,
    alb: Album,
    vid: String,
) = state.loadAlbumVideo(node, alb.id, vid)
