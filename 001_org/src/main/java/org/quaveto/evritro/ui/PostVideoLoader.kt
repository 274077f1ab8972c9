/*
 * Suspend loader for a post's videos, passing the post's sender along with each requested video
 * id.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class PostVideoLoader(
    private val state: AppState,
    private val post: ChatMsg
) : suspend (String) -> ByteArray? {
    override suspend fun invoke(vid: String): ByteArray? = state.loadPostVideo(post.from, vid)
}
