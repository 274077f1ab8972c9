package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class DeletePostAction(
    private val privateTl: Boolean,
    private val state: AppState,
    private val post: ChatMsg,
    private val postsD: MutableState<List<ChatMsg>>
) : ()->Unit {
    override fun invoke() {
        if (privateTl) state.deletePrivatePost(post.publicUuid)
        else state.deletePublicPost(post.publicUuid)
        // After the state call, every local post sharing this publicUuid is dropped, not just this
        // one.
        writePosts(postsD, readPosts(postsD).filterNot {
            it.publicUuid == post.publicUuid
        })
    }
}
