package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

/**
 * [LazyListState] whose first-visible position survives a screen's dispose/recreate (same contract
 * as [rememberSavedScrollState]). The position is saved on dispose keyed by "[LocalScrollScope]#[name]";
 * the next instance restores it.
 */
@Composable
fun rememberSavedListState(name: String): LazyListState {
    val scope = LocalScrollScope.current
    val key = remember(scope, name) { ScrollMemory.keyOf(scope, name) }
    val state = remember(key) {
        // A key never written reads as (0, 0), so the list starts at the top.
        val (i, o) = ScrollMemory.read(key)
        LazyListState(i, o)
    }
    // When key or state changes, the old effect is disposed first and saves its position under the
    // old key before the new state takes over.
    DisposableEffect(key, state) {
        onDispose { ScrollMemory.write(key, state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset) }
    }
    return state
}
