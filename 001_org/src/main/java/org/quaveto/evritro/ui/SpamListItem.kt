/*
 * Renders one spam list row, drawing on several pieces of state. The row reads the peer id and its
 * reports from items, looks up live proximity, activity and reachability in the State holders, and
 * draws a ContactRow with a danger-coloured frame, followed by a divider. A long press stores the
 * peer id in menuPeerState.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.ContactRow
import org.quaveto.evritro.ui.components.statusDotColor
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.SpamReport

class SpamListItem(
    private val items: List<Any>,
    private val state: AppState,
    private val profiles: Map<String, Profile?>,
    private val nameOf: (String) -> String,
    private val nowTick: Long,
    private val onOpen: (String) -> Unit,
    private val nearbyState: State<List<NearbyUser>>,
    private val peerActivityState: State<Map<String, Long>>,
    private val unreachableState: State<Set<String>>,
    private val menuPeerState: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The item must be a Pair. Its generic types are erased, so a mismatched element type
        // fails only later, when id or rep is used.
        val (id, rep) = items[index] as Pair<String, List<SpamReport>>
        val reporters = state.spamCount(rep)
        // This is a linear scan of nearby users. If the peer is not nearby, live is null, so the
        // distance is null and statusDotColor gets no announce.
        val live = nearbyState.value.firstOrNull { it.announce.nodeId == id }
        // The dot falls back to offlineDot whenever statusDotColor returns null. The frame is
        // dashed until spamConfirmed holds for the reports. remember(id) keeps one menu action per
        // id across recompositions.
        ContactRow(
            id = id,
            profile = profiles[id],
            fallbackName = nameOf(id),
            distanceKm = live?.distanceKm,
            dotColor = statusDotColor(
                a = live?.announce,
                activeAt = peerActivityState.value[id],
                now = nowTick,
                unreachable = id in unreachableState.value,
            ) ?: PsColors.offlineDot,
            frameColor = PsColors.danger,
            frameDashed = !state.spamConfirmed(rep),
            extraLine = {
                Row(verticalAlignment = Alignment.CenterVertically) { SpamListReasons(rep, reporters).Content() }
            },
            onLongClick = remember(id) { SpamListMenuAction(id, menuPeerState) },
            onOpen = onOpen,
        )
        // The 82dp start inset makes the divider begin to the right of the row's leading area
        // rather than at the edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = 82.dp),
            color = PsColors.surfaceDark
        )
    }
}
