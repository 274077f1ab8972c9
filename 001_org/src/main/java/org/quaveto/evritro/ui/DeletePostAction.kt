package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class DeletePostAction(
    private val privateTl: Boolean,
    private val appState: AppState,
    private val post: ChatMsg
) : () -> Unit {
    override fun invoke() {
        // privateTl picks the timeline. Both deletes are keyed by the post's publicUuid.
        if (privateTl) appState.deletePrivatePost(post.publicUuid) else appState.deletePublicPost(post.publicUuid)
    }
}
