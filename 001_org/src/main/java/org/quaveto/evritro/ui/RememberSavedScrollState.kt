package org.quaveto.evritro.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

/**
 * [ScrollState] whose offset survives a screen's dispose/recreate. The offset is saved on dispose keyed by
 * "[LocalScrollScope]#[name]" and the next instance restores it. Non-Compose data readers can use
 * [ScrollMemory] directly.
 */
@Composable
fun rememberSavedScrollState(name: String): ScrollState {
    val scope = LocalScrollScope.current
    val key = remember(scope, name) { ScrollMemory.keyOf(scope, name) }
    // Only the offset half of the saved pair is read; the index slot is unused for plain
    // scrolling.
    val state = remember(key) { ScrollState(ScrollMemory.read(key).second) }
    DisposableEffect(key, state) {
        // Index is written as 0 because a ScrollState has only a pixel offset.
        onDispose { ScrollMemory.write(key, 0, state.value) }
    }
    return state
}
