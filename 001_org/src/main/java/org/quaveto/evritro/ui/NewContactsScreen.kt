/*
 * Shows the nearby peers that count as new as a scrolling list built from AppState flows. Peers
 * are filtered and sorted into candidates, their cached profiles are primed in a side effect, and
 * only peers with a displayable profile become rows. With no such row, a centered empty-list icon
 * is shown, in its loading form while state.ready is false. Each row's dot and frame colors come
 * from peer activity, reachability, the current tick and the spam list.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.ContactRow
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.rememberSpamListed
import org.quaveto.evritro.ui.components.statusDotColor
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.unknown_user

/** Nearby peers that [AppState.isNewPeer] marks as new. */
@Composable
fun NewContactsScreen(
    state: AppState,
    onOpen: (String) -> Unit,
) {
    val nearby by state.nearby.collectAsState()
    val blocked by state.blocked.collectAsState()
    val profiles by state.profiles.collectAsState()
    val peerActivity by state.peerActivityAt.collectAsState()
    val unreachable by state.unreachablePeers.collectAsState()
    val nowTick = rememberNowTick()
    val spamListed = rememberSpamListed(state)
    val unknownUser = stringResource(Res.string.unknown_user)

    // New peers, minus blocked ones and ourselves, sorted by
    // announce.createdAt descending.
    val candidates = remember(nearby, blocked) {
        nearby
            .filter { state.isNewPeer(it.announce.nodeId) }
            .filter { it.announce.nodeId !in blocked && !state.isMe(it.announce.nodeId) }
            .sortedByDescending { it.announce.createdAt }
    }
    // Restarts whenever the candidate list changes, passing their node ids to
    // state.primeCachedProfiles; fresh is recomputed whenever profiles emits.
    LaunchedEffect(candidates) {
        state.primeCachedProfiles(candidates.map { it.announce.nodeId })
    }
    // Only rows whose profile is resolved and displayable.
    val fresh = remember(candidates, profiles) {
        candidates.filter { state.isDisplayable(profiles[it.announce.nodeId]) }
    }

    // Also taken when candidates exist but none has a displayable profile yet. For example, three
    // new peers with unresolved profiles still show only the icon. ready is collected only in this
    // branch.
    if (fresh.isEmpty()) {
        val isReady by state.ready.collectAsState()
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            EmptyListIcon(loading = !isReady)
        }
        // The early return keeps the list state and LazyColumn out of composition while there is
        // nothing to list.
        return
    }

    val listState = rememberSavedListState("contacts.new")
    LazyColumn(
        state = listState,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .touchDragScroll(listState),
        contentPadding = PaddingValues(vertical = 4.dp),
    ) {
        // Keying by nodeId keeps row identity stable when the sort order changes, and Compose
        // requires these keys to be unique among the items.
        items(fresh, key = { it.announce.nodeId }) { u ->
            val id = u.announce.nodeId
            val profile = profiles[id]
            // A blank announced name falls back to the localized unknown-user text. A null status
            // color becomes the offline dot, and spam-listed ids get the danger frame.
            ContactRow(
                id = id,
                profile = profile,
                fallbackName = u.announce.displayName.ifBlank { unknownUser },
                distanceKm = u.distanceKm,
                dotColor = statusDotColor(
                    u.announce,
                    peerActivity[id],
                    nowTick,
                    id in unreachable,
                ) ?: PsColors.offlineDot,
                frameColor = if (id in spamListed) PsColors.danger else PsColors.frame,
                onOpen = onOpen,
            )
        }
    }
}

@Preview
@Composable
private fun NewContactsScreenPreview() = PsPreview {
    NewContactsScreen(state = it, onOpen = {})
}
