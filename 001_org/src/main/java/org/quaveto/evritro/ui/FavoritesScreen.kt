/*
 * Builds the favorites area and its spam list. FavoritesScreen shows a row of icon tabs and slides
 * the selected sub-screen in. The content for each sub-screen comes from FavoritesTabContent,
 * wrapped in TabRefreshBox. SpamListScreen collects the AppState flows, groups spam reports by
 * target peer, filters them by resolved name and puts the newest first. SpamList then draws the
 * rows and one shared action menu, whose open peer lives in menuPeerState, which the rows and the
 * dialog both use.
 */
package org.quaveto.evritro.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.ReportProblem
import androidx.compose.material.icons.rounded.TheaterComedy
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.TabRefreshBox
import org.quaveto.evritro.ui.components.RefreshableEmpty
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewAppState
import org.quaveto.evritro.ui.components.ContactRow
import androidx.compose.material3.HorizontalDivider
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.SpamReport
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.menu_open_profile
import evritro.shared.generated.resources.search_spam_hint
import evritro.shared.generated.resources.spam_revoke
import evritro.shared.generated.resources.unknown_user

/**
 * The selected sub-screen is hoisted: this composable only reports tab taps through onSub and
 * redraws when the caller passes a new sub.
 */
@Composable
fun FavoritesScreen(
    state: AppState,
    sub: FavoritesSub,
    onSub: (FavoritesSub) -> Unit,
    onOpen: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().background(PsColors.frame)) {
        // indexOfFirst gives -1 when sub is missing from favoritesSubTabs, and coerceAtLeast(0)
        // then highlights the first tab. A tapped index maps back to its FavoritesSub through
        // favoritesSubTabs[it].first.
        SegmentIconTabs(favoritesSubTabs.map { it.second }, favoritesSubTabs.indexOfFirst { it.first == sub }.coerceAtLeast(0)) { onSub(favoritesSubTabs[it].first) }
        // Direction comes from the enum ordinal. Moving to a higher ordinal slides new content in
        // from the right (offset +width) and the old content out to the left. Moving to a lower
        // ordinal reverses both.
        AnimatedContent(targetState = sub, modifier = Modifier.weight(1f).fillMaxWidth().framedPanel(), transitionSpec = {
            val forward = targetState.ordinal > initialState.ordinal
            (slideInHorizontally { if (forward) it else -it }).togetherWith(slideOutHorizontally { if (forward) -it else it })
        }) { s -> TabRefreshBox(state) { with(FavoritesTabContent(s, state, onOpen)) { invoke() } } }
    }
}

/**
 * Unrecognised reasons, including an empty string, fall back to the ReportProblem icon.
 */
fun blockReasonIcon(reason: String): ImageVector = when (reason) {
    "hidden" -> Icons.Rounded.VisibilityOff
    "fake" -> Icons.Rounded.TheaterComedy
    "spam" -> Icons.Rounded.Campaign
    else -> Icons.Rounded.ReportProblem
}

@Composable
internal fun SpamListScreen(state: AppState, onOpen: (String) -> Unit) {
    val reports by state.spamReports.collectAsState(); val profiles by state.profiles.collectAsState(); val nearby by state.nearby.collectAsState(); val vip by state.vip.collectAsState()
    val unknownUser = stringResource(Res.string.unknown_user)
    // Names resolve in order: stored profile, then a nearby announce with a matching nodeId, then
    // state.peerName, then the localised unknown-user text. The same function serves the filter
    // and the menu title.
    fun nameOf(peer: String): String = profiles[peer]?.displayName ?: nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.displayName ?: state.peerName(peer) ?: unknownUser
    var filter by rememberSavedFilter("favorites")
    // newest report first
    val listed = reports.groupBy { it.target }.toList()
        .filter { (peer, _) -> filter.isBlank() || nameOf(peer).contains(filter.trim(), ignoreCase = true) }
        .sortedWith { a, b -> b.second.maxOf { it.ts }.compareTo(a.second.maxOf { it.ts }) }
    // groupBy never yields an empty group, so maxOf in the sort cannot throw. For example, peer A
    // reported at ts 5 and 9 and peer B at ts 7 sort as A (max 9) before B (max 7).
    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        FilterBar(filter, stringResource(Res.string.search_spam_hint)) { t -> filter = t }
        // When nothing matches, RefreshableEmpty gets true while state.ready is still false.
        if (listed.isEmpty()) RefreshableEmpty(!state.ready.collectAsState().value) else SpamList(state, listed, vip, ::nameOf, profiles, onOpen)
    }
}

@Composable
private fun SpamList(state: AppState, listed: List<Pair<String, List<SpamReport>>>, vip: Boolean, nameOf: (String) -> String, profiles: Map<String, Profile>, onOpen: (String) -> Unit) {
    // menuPeerState holds the peer whose menu is open, and null means closed. It is handed to
    // every SpamListItem so a row can open the menu, and the dialog's dismiss callback resets it
    // to null.
    val listState = rememberSavedListState("contacts.spam"); val nearby = state.nearby.collectAsState(); val peerActivity = state.peerActivityAt.collectAsState(); val unreachable = state.unreachablePeers.collectAsState(); val nowTick = rememberNowTick(); val menuPeerState = remember { mutableStateOf<String?>(null) }; val menuPeer by menuPeerState
    LazyColumn(modifier = Modifier.fillMaxSize().touchDragScroll(listState), state = listState) {
        // groupBy leaves one entry per target, so peer ids are unique keys; each row shows its reasons and reporters.
        items(listed.size, key = { listed[it].first }) { i ->
            with(SpamListItem(listed, state, profiles, nameOf, nowTick, onOpen, nearby, peerActivity, unreachable, menuPeerState)) { Content(i) }
        }
    }
    // iReported is true if any report in this peer's group came from the local user. If the peer
    // is no longer in listed, it is false.
    menuPeer?.let { peer ->
        val iReported = listed.firstOrNull { it.first == peer }?.second?.any { state.isMe(it.reporter) } == true
        // Only VIP users get the revoke entry, and never for their own id. It withdraws the user's
        // own report when they filed one; otherwise it removes the peer from the spam list.
        RowMenuDialog(nameOf(peer), listOfNotNull(stringResource(Res.string.menu_open_profile) to { onOpen(peer) },
            if (vip && !state.isMe(peer)) stringResource(Res.string.spam_revoke) to { if (iReported) state.withdrawMyReport(peer) else state.removeFromSpamList(peer) } else null)) { menuPeerState.value = null }
    }
}

/**
 * The preview keeps sub in local state, so tapping a tab actually switches the shown content.
 */
@Preview @Composable private fun FavoritesScreenPreview() { PsPreview { var sub by remember { mutableStateOf(FavoritesSub.Favorites) }; FavoritesScreen(previewAppState(), sub, { sub = it }, {}) } }
