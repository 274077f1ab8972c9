/*
 * Shows a labelled flame-icon chip that toggles the fresh filter by storing a copy of the current
 * grid filters with fresh set opposite to newOnly.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.GridFilters
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.new_badge

@Composable
fun LazyItemScope.BrowseNewChip(
    newOnly: Boolean, state: AppState, filters: State<GridFilters>
) {
    // The label comes from the shared string resources rather than a literal like the star chip's.
    val s = stringResource(Res.string.new_badge)
    // Keyed on newOnly, so the lambda is rebuilt whenever the chip flips and always sets the
    // opposite value.
    val onClick = remember(state, filters, newOnly) {
        { state.setGridFilters(filters.value.copy(fresh = !newOnly)); Unit }
    }
    FilterChipBox(s, newOnly, icon = Icons.Rounded.LocalFireDepartment) { onClick() }
}
