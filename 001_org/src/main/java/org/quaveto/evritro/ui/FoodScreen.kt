/*
 * Shows the food list by passing the app state and open callback to the shared BusinessListScreen
 * with the Food kind, the string "food" and the food search hint.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.search_food_hint

@Composable
fun FoodScreen(state: AppState, onOpen: (String) -> Unit) =
    BusinessListScreen(
        state, onOpen,
        BusinessListKind.Food, "food", Res.string.search_food_hint,
    )

/**
 * Preview with preview state and an open callback that does nothing.
 */
@Preview
@Composable
private fun FoodScreenPreview() = PsPreview {
    FoodScreen(previewState(), {})
}
