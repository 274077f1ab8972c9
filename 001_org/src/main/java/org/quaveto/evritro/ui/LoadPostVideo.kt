/*
 * Fetches post video bytes through AppState, either directly or through a suspend function object
 * bound to one node, so callers pass only the video id.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal suspend fun loadPostVideo(
    state: AppState,
    node: String,
    vid: String,
) = state.loadPostVideo(node, vid)

internal class LoadPostVideo(
    private val state: AppState,
    private val node: String
) : suspend (String) -> ByteArray? {
    // Uses the post's sender as the node.
    constructor(
        appState: AppState,
        post: ChatMsg
    ) : this(appState, post.from)

    override suspend fun invoke(vid: String): ByteArray? =
        state.loadPostVideo(node, vid)
}
