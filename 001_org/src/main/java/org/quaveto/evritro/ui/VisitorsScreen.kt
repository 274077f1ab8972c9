/*
 * Shows the peers who visited this user, as a black full-screen list under a text filter bar.
 * Visitors, profiles, nearby announcements and peer activity are collected from AppState flows.
 * Rows whose profile is not displayable are dropped, and the rest are matched against the filter
 * by resolved display name. The menu state is passed to every row, and whenever it holds a peer id
 * a dialog offers to open or delete that visitor.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.rememberSpamListed
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.menu_delete
import evritro.shared.generated.resources.menu_open_profile
import evritro.shared.generated.resources.search_visitors_hint
import evritro.shared.generated.resources.unknown_user

@Composable
fun VisitorsScreen(state: AppState, onOpen: (String) -> Unit) {
    val visitors by state.visitorsIn.collectAsState()
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val peerActivity by state.peerActivityAt.collectAsState()
    val spamListed = rememberSpamListed(state)
    // horodatage de la dernière consultation, figé à la première composition
    val seenAt = remember { state.visitorsSeenAt.value }
    val seenEvents by state.seenEvents.collectAsState()
    LaunchedEffect(Unit) { state.markVisitorsSeen() }
    val unknownUser = stringResource(Res.string.unknown_user)
    var filter by rememberSavedFilter("visitors")
    val menuPeerState = remember { mutableStateOf<String?>(null) }
    var menuPeer: String? by menuPeerState
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        FilterBar(filter, stringResource(Res.string.search_visitors_hint)) { filter = it }
        // Keyed on the visitor list, so profiles are primed again only when that list changes, not
        // on every recomposition.
        LaunchedEffect(visitors) {
            state.primeCachedProfiles(visitors.map { it.peer })
        }
        // The filter is trimmed and matched case-insensitively. For example, "  ann " becomes
        // "ann" and matches "Joanna". A blank filter keeps every displayable visitor.
        val shown = remember(visitors, filter, profiles, nearby, unknownUser) {
            visitors.filter { profiles[it.peer].isDisplayable }
                .filter {
                    filter.isBlank() || nameOf(state, unknownUser, profiles, nearby, it.peer)
                        .contains(filter.trim(), ignoreCase = true)
                }
        }
        // With nothing to show, the icon is in its loading form until the app reports ready. After
        // that an empty result means there really are no matching visitors.
        if (shown.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                EmptyListIcon(loading = !ready)
            }
        } else {
            val vListState = rememberSavedListState("incoming.visitors")
            LazyColumn(Modifier.fillMaxSize().touchDragScroll(vListState), state = vListState) {
                // Rows are keyed by peer id, so this assumes each peer appears at most once in the
                // list, because LazyColumn rejects duplicate keys.
                items(shown.size, key = { shown[it].peer }) { i ->
                    VisitorsItemContent(
                        shown, state, onOpen, menuPeerState, spamListed,
                        profiles, unknownUser, nearby, seenAt, seenEvents,
                    )(this, i)
                }
            }
        }
    }
    // The dialog title uses the same name resolution as the rows. Any dismissal resets menuPeer to
    // null, which closes the dialog.
    menuPeer?.let { p ->
        val name = nameOf(state, unknownUser, profiles, nearby, p)
        RowMenuDialog(
            name,
            listOf(
                stringResource(Res.string.menu_open_profile) to { onOpen(p) },
                stringResource(Res.string.menu_delete) to { state.deleteVisitor(p) },
            ),
        ) { menuPeer = null }
    }
}

/** Nom d'affichage (profil, sinon annonce d'un voisin, sinon nom connu de l'état, sinon utilisateur inconnu). */
internal fun nameOf(
    state: AppState,
    unknownUser: String,
    profiles: Map<String, Profile>,
    nearby: List<NearbyUser>,
    peer: String,
): String =
    profiles[peer]?.displayName
        ?: nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.displayName
        ?: state.peerName(peer) ?: unknownUser

/**
 * The preview passes a no-op onOpen, so choosing a row does nothing there.
 */
@Preview
@Composable
private fun VisitorsScreenPreview() = PsPreview { state -> VisitorsScreen(state) {} }
