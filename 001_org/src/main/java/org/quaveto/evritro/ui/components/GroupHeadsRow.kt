/*
 * Draws a horizontally scrolling strip of avatar heads for a list of announcements, with an
 * optional leading slot before it, and reports taps by node id. The caller can share the scroll
 * position through the passed LazyListState. A remembered flag records whether the list rests at
 * its start, and when the set of node ids changes, the list jumps back to item 0 if that flag is
 * set.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.holdsHorizontalDrag
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * 60 * 60_000 = 3,600,000 ms, which is one hour.
 */
const val GROUP_HEADS_WINDOW_MS = 60 * 60_000L

@Composable
fun GroupHeadsRow(
    heads: List<Announce>,
    profiles: Map<String, Profile?>,
    selected: String?,
    onPick: (String) -> Unit,
    state: LazyListState = rememberLazyListState(),
    leading: (@Composable () -> Unit)? = null
) {
    // When at start - keep pinned to start
    // even when size of items + head changes
    // (like online)
    var pinStart by remember { mutableStateOf(state.canScrollBackward.not()) }
    // The pin is recomputed only after a scroll ends. Dragging away from the start clears it,
    // returning to the start sets it again, and values seen mid-scroll are ignored.
    LaunchedEffect(state.isScrollInProgress) {
        if (!state.isScrollInProgress) {
            pinStart = !state.canScrollBackward
        }
    }
    // Keyed on the list of node ids, so this reruns when heads are added, removed or reordered,
    // but not when only fields such as online or ts change.
    LaunchedEffect(heads.map { it.nodeId }) {
        if (pinStart && state.canScrollBackward) {
            state.scrollToItem(0)
        }
    }
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same null test on leading also chooses the LazyRow's start padding: 8 dp next to the
        // slot, 12 dp without it.
        leading?.let {
            Box(
                modifier = Modifier.padding(start = 12.dp, top = 10.dp, bottom = 10.dp),
                contentAlignment = Alignment.TopStart
            ) { leading() }
        }
        // weight(1f) gives the LazyRow the width left over after the leading box.
        LazyRow(
            modifier = Modifier
                .weight(1f)
                .holdsHorizontalDrag(),
            state = state,
            contentPadding = PaddingValues(
                start = if (leading != null) 8.dp else 12.dp,
                top = 10.dp, end = 12.dp, bottom = 10.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying by nodeId lets each avatar keep its identity and position across reorders.
            items(heads, key = { it.nodeId }, contentType = { null }) { a ->
                val p = profiles[a.nodeId]
                // An avatar counts as online only if the announcement says so and its ts is at
                // most 300,000 ms old; a ts from six minutes ago gives 360,000, so it shows
                // offline. The selected head gets a white border.
                Avatar(
                    thumb = p?.getAvatarBytes(),
                    size = 50.dp,
                    online = a.online && (nowMillis() - a.ts) <= 300_000L,
                    borderColor = if (a.nodeId == selected) Color.White else PsColors.frame,
                    onClick = { onPick(a.nodeId) }
                )
            }
        }
    }
}

@Preview
@Composable
private fun GroupHeadsRowPreview() {
    PsPreview {

    }
}
