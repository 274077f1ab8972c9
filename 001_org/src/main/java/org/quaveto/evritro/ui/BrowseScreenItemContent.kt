/*
 * Draws one rounded, tappable search-term chip inside a lazy list item, and gives it a border when
 * its term matches the current query. The chip reads the shared query state each time it composes,
 * so a change to that state restyles every chip. The click handler comes from browseSearchReset
 * and is remembered for each combination of selection, term and state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * Renders one chip for items[index]. Tapping it goes through browseSearchReset with the chip's selection
 * state and the shared query.
 */
class BrowseScreenItemContent(
    private val items: List<String>,
    private val state: AppState,
    private val query: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This throws if index falls outside items.
        val term = items[index]
        // The query is trimmed and the match ignores case, so the query " Jazz " selects the chip
        // "jazz".
        val selected = term.equals(query.value.trim(), ignoreCase = true)
        Box(
            Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(chipBg)
                .then(
                    if (selected) {
                        // Only a selected chip gets a border. An unselected chip passes a bare
                        // Modifier, so then() adds nothing.
                        Modifier.border(1.5.dp, PsColors.online, RoundedCornerShape(20.dp))
                    } else {
                        Modifier
                    },
                )
                .clickable(
                    onClick = remember(selected, term, state) { browseSearchReset(selected, term, state, query) },
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                term,
                fontSize = 14.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}
