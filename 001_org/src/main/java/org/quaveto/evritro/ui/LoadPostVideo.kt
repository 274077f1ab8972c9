package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

/**
 * The return type is inferred from AppState.loadPostVideo.
 */
internal suspend fun loadPostVideo(
    state: AppState,
    node: String,
    vid: String,
) = state.loadPostVideo(node, vid)
