package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.quaveto.evritro.vm.AppState

/**
 * "Emergency" tab — shows the public emergency-help feed `"evritro-emergency-help"`
 * as a regular [PublicFeed].
 */
@Composable
fun EmergencyScreen(state: AppState, onOpen: (String) -> Unit) {
    // Uses the standard public feed; only the fixed feed id is specific.
    PublicFeed(
        state = state,
        onOpen = onOpen,
        feedId = "evritro-emergency-help",
    )
}
