/*
 * Watches a stream of positions and calls loadMore when a position comes within three items of the
 * end of the loaded posts; a null position is ignored.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class LoadMoreCollector(
    private val privateTl: Boolean,
    private val state: AppState,
    private val node: String,
    private val loadingD: MutableState<Boolean>,
    private val hasMoreD: MutableState<Boolean>,
    private val postsD: MutableState<List<ChatMsg>>
) : FlowCollector<Int?> {
    override suspend fun emit(v: Int?) {
        // With 20 posts, positions 17 and above trigger loadMore; the threshold is computed from
        // readPosts on each emission.
        if (v != null && v >= readPosts(postsD).size - 3)
            loadMore(
                privateTl,
                state,
                node,
                loadingD,
                hasMoreD,
                postsD
            )
    }
}
