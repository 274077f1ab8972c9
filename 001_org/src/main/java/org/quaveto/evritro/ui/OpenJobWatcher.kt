/*
 * Suspends while collecting DeepLinks.openJob and passes each value to a DeepLinkCollector. That
 * collector gets the same state, posts, sub-tab callback and detail holders this watcher was
 * given.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.vm.AppState

internal class OpenJobWatcher(
    private val state: AppState,
    private val posts: State<List<ChatMsg>>,
    private val onSub: (Int) -> Unit,
    private val detailFromLike: MutableState<Boolean>,
    private val detail: MutableState<ChatMsg?>
) {

    suspend operator fun invoke() {
        // Each call builds a new collector, which resets openJob to null after handling any
        // non-null value.
        DeepLinks.openJob.collect(
            DeepLinkCollector(
                state,
                posts,
                onSub,
                detailFromLike,
                detail
            )
        )
    }
}
