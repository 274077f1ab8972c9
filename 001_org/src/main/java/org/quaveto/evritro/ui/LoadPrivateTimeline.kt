package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal suspend fun loadPrivateTimeline(
    node: String,
    state: AppState,
    tlTab: MutableState<Int>,
    following: State<Set<String>>,
    privatePosts: MutableState<List<ChatMsg>>,
) {
    // Only tab 1 for a followed node loads. Otherwise privatePosts keeps its previous value.
    if (tlTab.value == 1 && node in following.value) {
        // Show the current timeline, then replace it with the refreshed one when available.
        privatePosts.value = state.privateTimelineOf(node)
        // A null refresh leaves the current timeline shown.
        state.refreshPrivateTimelineOf(node)?.let { privatePosts.value = it }
    }
}
