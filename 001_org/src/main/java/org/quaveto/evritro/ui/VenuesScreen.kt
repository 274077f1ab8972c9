/*
 * Shows the venues list by passing the state and onOpen unchanged to BusinessListScreen, with the
 * All kind, the "venues" label and the venue search hint; the preview renders it with preview
 * state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.search_venues_hint

@Composable
fun VenuesScreen(state: AppState, onOpen: (String) -> Unit) {
    BusinessListScreen(
        state, onOpen, BusinessListKind.All,
        "venues", Res.string.search_venues_hint,
    )
}

@Preview
@Composable
private fun VenuesScreenPreview() = PsPreview { VenuesScreen(state = previewState(), onOpen = {}) }
