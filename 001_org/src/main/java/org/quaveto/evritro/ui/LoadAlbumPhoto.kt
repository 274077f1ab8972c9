/*
 * Binds a node and an album to a suspend loader that fetches one album photo by id through
 * AppState.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class LoadAlbumPhoto(
    private val state: AppState,
    private val node: String,
    private val alb: Album
) : suspend (String) -> ByteArray? {
    /**
     * The node is taken from the post's sender.
     */
    constructor(
        appState: AppState,
        post: ChatMsg,
        alb: Album
    ) : this(appState, post.from, alb)

    override suspend fun invoke(pid: String): ByteArray? =
        state.loadAlbumPhoto(node, alb.id, pid)
}
