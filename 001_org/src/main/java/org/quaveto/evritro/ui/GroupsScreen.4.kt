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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.rememberSpamListed
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.menu_open_profile
import evritro.shared.generated.resources.menu_unblock
import evritro.shared.generated.resources.menu_unfavorite
import evritro.shared.generated.resources.search_blocked_hint
import evritro.shared.generated.resources.search_favorites_hint
import evritro.shared.generated.resources.unknown_user

// Contact list (favorites or blocked) with search bar, sorting, empty state and row menu.
@Composable
fun ContactListScreen(
    state: AppState,
    blockedList: Boolean,
    onOpen: (String) -> Unit
) {
    val favs by state.favorites.collectAsState()
    val blocked by state.blocked.collectAsState()
    state.blockReasons.collectAsState()
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val peerActivity by state.peerActivityAt.collectAsState()
    val unreachable by state.unreachablePeers.collectAsState()
    val nowTick = rememberNowTick()
    val spamListed = rememberSpamListed(state)
    val baseIds = if (blockedList) blocked.toList() else favs.toList()
    // baseIds is rebuilt on every composition, but effect keys compare by equality, so priming
    // restarts only when the id list's contents change.
    LaunchedEffect(baseIds) {
        state.primeCachedProfiles(baseIds)
    }

    // Localized fallback name, resolved once during composition and passed down to the rows.
    val unknownFallback = stringResource(Res.string.unknown_user)

    // This filter key is the same for favorites and blocked mode, while the scroll state below
    // gets a separate key per mode.
    val filterState = rememberSavedFilter("groups")
    // Long-tapped row -> row action dialog.
    val rowMenuPeer = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        val filterText = filterState.value

        FilterBar(
            query = filterText,
            hint = stringResource(if (blockedList) Res.string.search_blocked_hint else Res.string.search_favorites_hint),
            onChange = { filterState.value = it },
        )

        // Load the profiles that are not displayable yet whenever the ids or the loaded map change.
        LaunchedEffect(baseIds, profiles) {
            // The effect reruns whenever the profile map changes, so ids that have become
            // displayable are skipped and not requested again.
            baseIds.filter { !isDisplayable(profiles[it]) }
                .forEach { state.ensureProfile(it) }
        }
        // Hide peers whose profile is not displayable yet; online peers first, then nearest.
        val displayedIds = (if (filterText.isBlank()) baseIds
        else baseIds.filter {
            // Match the contact by name, case-insensitively
            contactNameOf(state, unknownFallback, profiles, nearby, it)
                .contains(filterText.trim(), ignoreCase = true)
        }).filter { isDisplayable(profiles[it]) }
            .sortedWith(compareByDescending<String> { isOnline(nearby, it) }.thenBy { distanceOf(nearby, it) })
        // The list can be empty because nothing matched the query or because no profile is
        // displayable yet; until the state is ready, the icon shows syncing.
        if (displayedIds.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyListIcon(syncing = !ready)
            }
        } else {
            val listState = rememberSavedListState(
                if (blockedList) "contacts.blocked" else "contacts.favorites"
            )
            LazyColumn(
                modifier = Modifier.fillMaxSize().touchDragScroll(listState),
                state = listState
            ) {
                // Peer ids are the item keys, so each id may appear only once; a duplicate would
                // make LazyColumn throw. A Double.MAX_VALUE distance sorts last and is passed on
                // as null.
                items(displayedIds, key = { it }) { peer ->
                    ContactRow(
                        blockedMode = blockedList,
                        showSpam = blockedList && peer in spamListed,
                        peerId = peer,
                        info = profiles[peer],
                        online = isOnline(nearby, peer),
                        distance = distanceOf(nearby, peer).takeIf { it < Double.MAX_VALUE },
                        lastSeenMs = peerActivity[peer],
                        staleMs = nowTick,
                        nameFallback = unknownFallback,
                        significantOffline = peer in unreachable,
                        onClick = { onOpen(peer) },
                        onLongClick = { rowMenuPeer.value = peer })
                }
            }
        }
    }
    // Row long-tap -> action dialog: open the profile, or unblock / unfavorite.
    val menuPeer = rowMenuPeer.value
    if (menuPeer != null) {
        // The dialog title is resolved from the current profiles and nearby data, so it falls back
        // to the localized unknown name like the rows do.
        val peerName = contactNameOf(state, unknownFallback, profiles, nearby, menuPeer)
        RowMenuDialog(
            title = peerName,
            actions = listOf(
                stringResource(Res.string.menu_open_profile) to { onOpen(menuPeer) },
                // Toggle favourite only on the favorites screen; only unban on blocked
                if (blockedList) stringResource(Res.string.menu_unblock) to { state.unban(menuPeer) }
                else stringResource(Res.string.menu_unfavorite) to { state.toggleFavorite(menuPeer) }
            ),
            onDismiss = { rowMenuPeer.value = null },
        )
    }
}
