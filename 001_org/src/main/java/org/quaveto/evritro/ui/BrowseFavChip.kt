/*
 * Shows a star chip that toggles the favorites filter by storing a copy of the current grid
 * filters with favorites set opposite to favOnly.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import org.quaveto.evritro.core.GridFilters
import org.quaveto.evritro.vm.AppState

@Composable
fun LazyItemScope.BrowseFavChip(
    favOnly: Boolean, state: AppState, filters: State<GridFilters>
) {
    // Reads filters.value only at click time, so other filter fields keep their latest values.
    val onClick = remember(state, filters, favOnly) {
        { state.setGridFilters(filters.value.copy(favorites = !favOnly)); Unit }
    }
    FilterChipBox("★", favOnly) { onClick() }
}
