package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.quaveto.evritro.vm.AppState

/**
 * Public feed for the "evritro-lost-found" channel; opening an entry calls [onOpen].
 */
@Composable
fun LostFoundScreen(state: AppState, onOpen: (peer: String) -> Unit) {
    // The channel name is fixed here; onOpen passes through unchanged.
    PublicFeed(state, onOpen, "evritro-lost-found")
}
