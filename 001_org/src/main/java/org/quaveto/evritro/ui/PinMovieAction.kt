/*
 * Sends the url as a public post on a coroutine, refreshes the public history state, and shows a
 * pinned toast.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.movies_pinned

class PinMovieAction(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val url: String,
    private val publicHistoryState: MutableState<List<ChatMsg>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            state.sendPublic(url).join()
            publicHistoryState.value = state.publicMoviePosts()
        }
        // The toast is shown right after launching, without waiting for the send to finish.
        AppToast.show(Res.string.movies_pinned)
    }
}
