/*
 * Deletes a public post on a coroutine, then reloads the public history held in the given state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

class DeletePublicPostAction(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val post: ChatMsg,
    private val publicHistoryState: MutableState<List<ChatMsg>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // join waits for the deletion job, so the reload below runs only after the deletion
            // completes.
            state.deletePublicPost(post.publicUuid).join()
            publicHistoryState.value = state.publicMoviePosts()
        }
    }
}
