package org.quaveto.evritro.ui

import kotlinx.coroutines.flow.FlowCollector

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

// Loads older history once the last visible index gets within 6 items of the end of the list.
internal class OlderMessagesCollector(
    private val messages: List<ChatMsg>,
    private val state: AppState,
) : FlowCollector<Int> {
    /**
     * With 20 messages, index 14 or later triggers a load; six or fewer always do.
     */
    override suspend fun emit(value: Int) {
        if (value >= messages.size - 6) state.loadOlderMessages()
    }
}
