/*
 * Shows a searchable list of peers with recorded interests, built from several flows on the app
 * state and rendered row by row through InterestItemRow. A row appears only if its stored profile
 * is displayable and, when the filter is not blank, its resolved name contains the trimmed filter
 * text, ignoring case. A peer placed in menuPeerState opens a dialog offering to open its profile
 * or delete the interest.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.menu_delete
import evritro.shared.generated.resources.menu_open_profile
import evritro.shared.generated.resources.search_interests_hint
import evritro.shared.generated.resources.unknown_user

@Composable
fun InterestsScreen(
    state: AppState,
    onOpen: (String) -> Unit,
) {
    val interests by state.interestsIn.collectAsState()
    val matches by state.matches.collectAsState()
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val activity by state.peerActivityAt.collectAsState()
    // Read once and remembered rather than collected, so rows keep the value from first
    // composition even if the flow changes later.
    val seenAt = remember { state.interestsSeenAt.value }
    val seenEvents by state.seenEvents.collectAsState()
    val unknownUser = stringResource(Res.string.unknown_user)

    var filter by rememberSavedFilter("interests")
    // Kept as a state object so it can be handed to each row, while the delegate below reads and
    // clears the same state.
    val menuPeerState = remember { mutableStateOf<String?>(null) }
    var menuPeer by menuPeerState

    // Display name from the stored profile, a nearby announce, the name known
    // to the state, then the unknown-user fallback.
    fun nameOf(peer: String): String {
        // Example: with no stored profile, a nearby announce name wins; without either, the
        // state's name is tried, then the localized unknown-user text.
        profiles[peer]?.displayName?.let { return it }
        val live = nearby.firstOrNull { it.announce.nodeId == peer }
        return live?.announce?.displayName ?: state.peerName(peer) ?: unknownUser
    }

    Column(Modifier.fillMaxSize().background(Color.Black)) {
        FilterBar(filter, stringResource(Res.string.search_interests_hint)) { filter = it }

        // Prime the profile cache for every listed peer.
        LaunchedEffect(interests) {
            // Keyed on the interest list, so this reruns with the new peer ids each time that list
            // changes.
            state.primeCachedProfiles(interests.map { it.peer })
        }

        // The keys cover what nameOf reads from composition, so names and filtering refresh when
        // profiles, nearby announces or the fallback text change. Example: filter " ann " trims to
        // "ann" and matches "Joanna".
        val shown = remember(interests, filter, profiles, nearby, unknownUser) {
            interests
                .filter { profiles[it.peer].isDisplayable }
                .filter {
                    filter.isBlank() ||
                        nameOf(it.peer).contains(filter.trim(), true)
                }
        }
        // Empty can mean no interests or no filter match; the icon shows loading only until the
        // state reports ready.
        if (shown.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { EmptyListIcon(loading = !ready) }
        } else {
            val listState = rememberSavedListState("incoming.interests")
            LazyColumn(modifier = Modifier.fillMaxSize().touchDragScroll(listState), state = listState) {
                // Rows are keyed by peer id, so peer ids in the list must be unique.
                items(shown.size, key = { shown[it].peer }) { i ->
                    InterestItemRow(
                        shown, state, onOpen, menuPeerState, profiles,
                        unknownUser, nearby, seenAt, seenEvents, matches,
                    )(this, i)
                }
            }
        }
    }
    // Placed outside the Column so the dialog is not laid out inside the list area.
    menuPeer?.let { peer ->
        RowMenuDialog(
            title = nameOf(peer),
            listOf(
                stringResource(Res.string.menu_open_profile) to { onOpen(peer) },
                stringResource(Res.string.menu_delete) to { state.deleteInterest(peer) },
            ),
            onDismiss = { menuPeer = null },
        )
    }
}

@Preview
@Composable
private fun InterestsScreenPreview() {
    PsPreview {
        InterestsScreen(state = previewState(), onOpen = {})
    }
}
