/*
 * Fetches album video bytes through AppState, either directly or through a suspend function object
 * that binds the node and album so callers pass only the video id.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal suspend fun loadAlbumVideo(
    state: AppState,
    node: String,
    alb: Album,
    vid: String,
) = state.loadAlbumVideo(node, alb.id, vid)

internal class LoadAlbumVideo(
    private val state: AppState,
    private val node: String,
    private val alb: Album
) : suspend (String) -> ByteArray? {
    // Uses the post's sender as the node.
    constructor(
        appState: AppState,
        post: ChatMsg,
        alb: Album
    ) : this(appState, post.from, alb)

    override suspend fun invoke(vid: String): ByteArray? =
        state.loadAlbumVideo(node, alb.id, vid)
}
