package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class LoadPostVideo(
    private val appState: AppState,
    private val post: ChatMsg
) : suspend (String) -> ByteArray? {
    /**
     * Videos are looked up by the post's author and the video id.
     */
    override suspend fun invoke(vid: String) = appState.loadPostVideo(post.from, vid)
}
