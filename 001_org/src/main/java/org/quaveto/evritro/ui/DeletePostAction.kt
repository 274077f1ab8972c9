/*
 * Deletes one post from the private or public timeline through AppState and, when a posts list
 * state is given, removes it from that list too.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class DeletePostAction(
    private val privateTl: Boolean,
    private val appState: AppState,
    private val post: ChatMsg,
    private val postsD: MutableState<List<ChatMsg>>? = null,
) : () -> Unit {
    override fun invoke() {
        if (privateTl) appState.deletePrivatePost(post.publicUuid) else appState.deletePublicPost(post.publicUuid)
        // Entries are matched by publicUuid, so every copy of the post is dropped.
        if (postsD != null) writePosts(postsD, readPosts(postsD).filterNot {
            it.publicUuid == post.publicUuid
        })
    }
}
