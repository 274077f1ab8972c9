package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

/** A post video by node and id. */
internal suspend fun fetchPostVideo(
    state: AppState,
    node: String,
    vid: String,
): ByteArray? = state.loadPostVideo(node, vid)
