/*
 * Shows the empty state of a browse list, centred in one viewport-tall area that can still be
 * scrolled. The class takes a snapshot of the filter values along with shared mutable states. Its
 * Content extension reads maxHeight from the enclosing BoxWithConstraints scope, so it has to be
 * called inside one. Whether any filter is set decides the message and whether a clear button
 * appears. Pressing that button writes to both the query state and the AppState grid filters.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.GridFilters
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.PillButton
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.nearby_clear_filter
import evritro.shared.generated.resources.nearby_empty_filtered
import evritro.shared.generated.resources.nearby_empty_nothing

/**
 * The q and flag values are fixed when the object is built, so the object must be rebuilt to show
 * new ones. The refreshing and query states are read and written live.
 */
class BrowseScreenContent(
    private val q: String,
    private val favOnly: Boolean,
    private val onlineOnly: Boolean,
    private val newOnly: Boolean,
    private val refreshing: MutableState<Boolean>,
    private val state: AppState,
    private val query: MutableState<String>
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        val viewportHeight = maxHeight
        val ss = rememberScrollState()
        // Any single set filter is enough to count as active. A q of only spaces with all three
        // flags false counts as no filter, because isNotBlank ignores whitespace.
        val filterActive = q.isNotBlank() || favOnly || onlineOnly || newOnly
        // Both scroll modifiers share ss, so they move the same scroll position.
        Box(
            Modifier.fillMaxSize().verticalScroll(ss).touchDragScroll(ss),
            Alignment.TopStart
        ) {
            // Inner box spans exactly one viewport so the empty state stays centred inside the scrollable area
            Box(
                Modifier.fillMaxWidth().height(viewportHeight),
                Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Reading refreshing.value here makes the icon recompose when a refresh starts
                    // or ends.
                    EmptyListIcon(loading = refreshing.value)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = stringResource(
                            if (filterActive) Res.string.nearby_empty_filtered else Res.string.nearby_empty_nothing
                        ),
                        color = Color.Gray
                    )
                    if (filterActive) {
                        Spacer(Modifier.height(12.dp))
                        Box(Modifier.width(180.dp)) {
                            PillButton(
                                Res.string.nearby_clear_filter,
                                enabled = true,
                                onClick = remember(state) {
                                    {
                                        // The query text is cleared separately, and the grid
                                        // filters are then replaced with a default-constructed
                                        // GridFilters.
                                        query.value = ""
                                        state.setGridFilters(GridFilters())
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
