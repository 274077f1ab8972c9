/*
 * Creates a LazyGridState restored from ScrollMemory for this scope and name, and saves its first
 * visible index and offset back on dispose.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

/** Grid-list analog of [rememberSavedListState]. */
@Composable
fun rememberSavedGridState(name: String): LazyGridState {
    val scope = LocalScrollScope.current
    val key = remember(scope, name) { ScrollMemory.keyOf(scope, name) }
    val state = remember(key) {
        // An unsaved key reads as (0, 0), so the grid opens at the top.
        val (i, o) = ScrollMemory.read(key)
        LazyGridState(i, o)
    }
    DisposableEffect(key, state) {
        onDispose { ScrollMemory.write(key, state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset) }
    }
    return state
}
