/*
 * Renders the venues tab and the check-in question from the flows of AppState and PoiPresence. The
 * tab has three views. On sub 0 it shows the venue list, or, once the local atPoiId names a venue
 * still in the nearby list, the people checked in there with their distance from it; any other sub
 * shows the grant list. PoiCheckInAsk stands apart: it shows a dialog whenever
 * PoiPresence.shouldAsk yields a node and hands the chosen kind to AppState.answerPoi. All three
 * lists go through PoisList, which swaps in the empty mark when there are no rows.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AllInclusive
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import org.quaveto.evritro.core.Profile
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.PoiGrantKind
import org.quaveto.evritro.core.PoiPresence
import org.quaveto.evritro.core.venueGeohash
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * The POIs tab: the venues nearby, each with the state of its place and how many are there; with
 * a venue in range, a tap lists who is there (sub 0). Sub 1 lists the presence grants given to
 * venues (this time, always, never), each revocable.
 */
@Composable
fun PoisScreen(
    state: AppState,
    sub: Int,
    onSub: (Int) -> Unit,
    onOpen: (String) -> Unit,
    onOpenBusiness: (String) -> Unit,
) {
    val nearby = state.nearby.collectAsState()
    val profiles = state.profiles.collectAsState()
    // Not read here; it is only handed on to the venue rows.
    val poiSeen = PoiPresence.seenAt.collectAsState()
    // People at a venue are shown while a venue is in range.
    val canSeePeople by state.poiMode.collectAsState()
    // The tick is copied into one remembered holder after each composition. The venue rows then
    // receive a State object that stays the same while its value changes.
    val tick = rememberNowTick()
    val nowTick = remember { mutableStateOf(tick) }
    SideEffect { nowTick.value = tick }
    // Empty means no venue is opened. It is handed to the venue rows, and the back handler below
    // clears it.
    val atPoiId = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(PsColors.frame)) {
        // Only the highlighted tab is clamped: with two tabs, sub 5 highlights the last. The
        // branches below test sub == 0 unclamped, so any other value shows the grants.
        SegmentIconTabs(poisSubTabs, sub.coerceIn(0, poisSubTabs.lastIndex), onSub)
        Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
            // The opened venue is looked up in the current nearby list. If it drops out of range,
            // poi is null and the venue list shows, but atPoiId keeps its id, so the people list
            // returns when the venue reappears.
            val poi = nearby.value.firstOrNull { it.announce.nodeId == atPoiId.value }
            if (sub == 0 && poi != null) {
                // Registered only while the people list is shown, so back leaves the venue first
                // and only then reaches outer handlers.
                BackHandler { atPoiId.value = "" }
                val venue = poi.announce.venueGeohash()
                // Each person is paired with their distance in km from the venue's geohash to
                // their own announced geohash; peopleAtPoi already leaves out the venue itself.
                val people = peopleAtPoi(nearby.value, poi.announce)
                    .map { it to Geohash.distanceKm(venue, it.announce.loc.geohash) }
                PoisList(people.size, { people[it].first.announce.nodeId }) { i ->
                    PoiPeopleListItem(people, onOpen, profiles)(this, i)
                }
            } else if (sub == 0) {
                // Venues are the nearby announces with a non-blank venue geohash, leaving out my
                // own node.
                val pois = nearby.value.filter { !state.isMe(it.announce.nodeId) && it.announce.venueGeohash().isNotBlank() }
                PoisList(pois.size, { pois[it].announce.nodeId }) { i ->
                    PoiItemContent(pois, canSeePeople, onOpen, profiles, atPoiId, onOpenBusiness, poiSeen, nowTick, state, nearby)
                        .invoke(this, i)
                }
            } else {
                val checkedIn by PoiPresence.checkedIn.collectAsState()
                val always by PoiPresence.always.collectAsState()
                val never by PoiPresence.never.collectAsState()
                // Rows come in the order once, always, never. From always only the node ids (its
                // keys) are used.
                val grants = checkedIn.map { it to PoiGrantKind.ONCE } +
                    always.keys.map { it to PoiGrantKind.FOREVER } + never.map { it to PoiGrantKind.NEVER }
                // The key text joins kind and node, so a node that appears in two grant sets still
                // gets two distinct keys, e.g. "ONCE:n1" and "NEVER:n1".
                PoisList(grants.size, PoiGrantsItemsKey({ "${it.second}:${it.first}" }, grants)) { i ->
                    val (node, kind) = grants[i]
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = PoiGrantsOpenNodeAction(onOpenBusiness, node))
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(poiGrantIcon(kind), kind.name, tint = PsColors.textSecondary)
                        Spacer(Modifier.width(12.dp))
                        Text(
                            poiName(profiles.value, node),
                            Modifier.weight(1f), color = Color.White, fontSize = 16.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // Revoking passes the row's kind along with the node, so the action knows
                        // which grant set the row came from.
                        IconButton(PoiGrantsRevokeAction(kind, state, node)) {
                            Icon(Icons.Rounded.Close, null, tint = PsColors.danger)
                        }
                    }
                    HorizontalDivider(color = PsColors.surfaceDark, modifier = Modifier.padding(start = 16.dp))
                }
            }
        }
    }
}

/** The icon of a grant kind: this time, always, never. */
private fun poiGrantIcon(kind: PoiGrantKind): ImageVector = when (kind) {
    PoiGrantKind.ONCE -> Icons.Rounded.Schedule
    PoiGrantKind.FOREVER -> Icons.Rounded.AllInclusive
    PoiGrantKind.NEVER -> Icons.Rounded.Block
}

/** A venue's business name, else its profile name, else the start of its node id. */
private fun poiName(profiles: Map<String, Profile>, node: String): String {
    val p = profiles[node]
    // A blank business name falls through to the profile's display name; a node with no profile
    // shows only its first 10 characters.
    return p?.business?.name?.takeIf { it.isNotBlank() } ?: p?.displayName ?: node.take(10)
}

/**
 * Asks whether one is at the nearest venue in range not answered yet (PoiPresence.shouldAsk):
 * this time, always or never. A close leaves it unasked for this run.
 */
@Composable
fun PoiCheckInAsk(state: AppState) {
    val range by PoiPresence.inRange.collectAsState()
    val joined by PoiPresence.checkedIn.collectAsState()
    val always by PoiPresence.always.collectAsState()
    val never by PoiPresence.never.collectAsState()
    val profiles by state.profiles.collectAsState()
    var dismissed by remember { mutableStateOf(setOf<String>()) }
    // Recomputed whenever any of the five inputs changes; a null answer composes nothing.
    val poi = remember(range, joined, dismissed, always, never) {
        PoiPresence.shouldAsk(range, joined, dismissed, always)
    } ?: return
    // Closing the dialog without a choice adds the node to a set held only in remember. It is
    // asked again once this composable leaves and re-enters composition.
    Dialog(onDismissRequest = { dismissed = dismissed + poi }) {
        Column(
            Modifier.background(PsColors.surface, RoundedCornerShape(16.dp)).padding(16.dp).testTag("poiAsk"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Tab.Pois.icon, null, tint = PsColors.accent)
                Spacer(Modifier.width(8.dp))
                Text("${poiName(profiles, poi)}?", color = Color.White, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row {
                // One button for each grant kind, in enum order; each has a test tag built from
                // the kind's name.
                PoiGrantKind.entries.forEach { kind ->
                    IconButton({ state.answerPoi(poi, kind) }, Modifier.testTag("poiAsk_${kind.name}")) {
                        Icon(poiGrantIcon(kind), kind.name, tint = PsColors.textSecondary)
                    }
                }
            }
        }
    }
}

/** A list of [count] rows keyed by [key], or the empty mark. */
@Composable
private fun PoisList(
    count: Int,
    key: (Int) -> Any,
    row: @Composable androidx.compose.foundation.lazy.LazyItemScope.(Int) -> Unit,
) {
    // With no rows, no LazyColumn is built at all.
    if (count == 0) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { EmptyListIcon() }
    } else {
        LazyColumn(Modifier.fillMaxSize()) { items(count, key = key, itemContent = row) }
    }
}
