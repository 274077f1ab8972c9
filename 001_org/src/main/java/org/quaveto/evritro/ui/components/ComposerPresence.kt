package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Counts how many [Register] call sites are currently in composition.
 * Counted rather than boolean, so several live registrations don't
 * overwrite each other.
 */
object ComposerPresence {
    val count = MutableStateFlow(0)

    /** Increments [count] while this call stays in composition. */
    @Composable
    fun Register() {
        DisposableEffect(Unit) {
            // A Unit key runs this once per entry into composition, and every increment is paired
            // with one decrement on disposal.
            count.value++
            onDispose { count.value-- }
        }
    }
}
