/*
 * Scrolls the chat list with animation to the message whose publicUuid equals the given id. The
 * scroll runs in the chat scope.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.quaveto.evritro.core.ChatMsg

class ScrollToMessageAction(
    private val messages: List<ChatMsg>,
    private val chatScope: CoroutineScope,
    private val listState: LazyListState
) : (String) -> Unit {
    override fun invoke(originalId: String) {
        // The index comes from a reversed copy of messages, so it counts from the last message.
        // For example, with 5 messages the last one is index 0 and the first one is index 4. An
        // unknown id gives -1, and then nothing scrolls.
        messages.reversed().indexOfFirst { it.publicUuid == originalId }
            .takeIf { it >= 0 }?.let { idx -> chatScope.launch { listState.animateScrollToItem(idx) } }
    }
}
