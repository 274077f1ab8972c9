/*
 * Shows the shared business list screen set up for lawyers.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.search_lawyer_hint

/**
 * Lawyer directory: the shared business list restricted to lawyers,
 * with its own search hint.
 */
@Composable
internal fun LawyerScreen(state: AppState, onOpen: (String) -> Unit) {
	// The kind, filter name and search hint are the only values this screen fixes; state and
	// onOpen pass through unchanged.
	BusinessListScreen(
		state = state,
		onOpen = onOpen,
		kind = BusinessListKind.Lawyer,
		filterName = "lawyer",
		searchHint = Res.string.search_lawyer_hint,
	)
}

/**
 * Renders the screen inside PsPreview with preview state and an open callback that does nothing.
 */
@Preview
@Composable
private fun LawyerScreenPreview() { PsPreview { LawyerScreen(previewState(), onOpen = {}) } }
