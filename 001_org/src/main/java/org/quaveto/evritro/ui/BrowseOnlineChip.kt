/*
 * Shows the online filter chip in one of two forms, chosen by onlineOnly: a 36 dp circle with a 14
 * dp dot inside, or an unselected dot chip. Clicking either form stores a copy of the current grid
 * filters with online set to the value the other form represents, so each tap switches the form.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import org.quaveto.evritro.core.GridFilters
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

@Composable
fun LazyItemScope.BrowseOnlineChip(
    onlineOnly: Boolean, state: AppState, filters: State<GridFilters>
) {
    // Neither remembered lambda is keyed on onlineOnly, because each branch hard-codes the online
    // value it writes.
    if (onlineOnly) {
        // Active filter: a ring around a filled dot, no label.
        val onClick = remember(state, filters) {
            { state.setGridFilters(filters.value.copy(online = false)); Unit }
        }
        Box(
            Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(chipBg)
                .border(1.5.dp, PsColors.online, CircleShape)
                .clickable { onClick() },
            contentAlignment = Alignment.Center,
        ) {
            Box(Modifier.size(14.dp).clip(CircleShape).background(PsColors.statusOnline))
        }
    } else {
        val onClick = remember(state, filters) {
            { state.setGridFilters(filters.value.copy(online = true)); Unit }
        }
        // The chip's selected flag is passed as false, since this branch runs only when the online
        // filter is off.
        FilterChipBox("●", false, labelColor = PsColors.statusOnline) { onClick() }
    }
}
