/*
 * Deletes a post by its public UUID, sending it to the private or public delete according to a
 * flag fixed at construction.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

private class DeletePostAction(
    private val isPrivate: Boolean,
    private val state: AppState,
    private val post: ChatMsg
) : () -> Unit {
    override fun invoke() {
        if (isPrivate) {
            state.deletePrivatePost(post.publicUuid)
        } else {
            state.deletePublicPost(post.publicUuid)
        }
    }
}
