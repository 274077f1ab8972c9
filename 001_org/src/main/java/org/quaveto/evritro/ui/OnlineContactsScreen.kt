/*
 * Shows favorites and conversation peers that currently earn a status colour as a distance-sorted
 * list, opening a chat with the tapped node id. The collected state flows and a 30-second tick are
 * the keys of `remember`, so candidates and dot colours are recomputed when either changes.
 * Candidates go to `primeCachedProfiles` and are then filtered again by displayable profile. If
 * nothing remains, a loading or empty icon replaces the list.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.rememberSpamListed
import org.quaveto.evritro.ui.components.statusDotColor
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.unknown_user

/**
 * "Contacts online" tab — favorites and chat peers that currently have a
 * status dot, closest first. Tapping a row opens the chat with that peer.
 */
@Composable
fun OnlineContactsScreen(state: AppState, onOpen: (String) -> Unit) {
    val favorites by state.favorites.collectAsState()
    val convos by state.conversations.collectAsState()
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val peerActivity by state.peerActivityAt.collectAsState()
    val unreachable by state.unreachablePeers.collectAsState()
    val blocked by state.blocked.collectAsState()
    val spamListed = rememberSpamListed(state)
    val unknownUser = stringResource(Res.string.unknown_user)

    // Re-evaluates the statuses every 30 seconds.
    var nowTick by remember { mutableStateOf(nowMillis()) }
    // Keyed on `Unit`, so the loop starts once when the screen enters composition and is cancelled
    // when it leaves. Each new `nowTick` invalidates the `remember` blocks below, so statuses can
    // expire even when no flow emits.
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            nowTick = nowMillis()
        }
    }

    // A contact is shown only if statusDotColor gives it a colour; the
    // closest ones come first, unknown distances last.
    val candidates = remember(favorites, convos, nearby, peerActivity, blocked, unreachable, nowTick) {
        (favorites.toList() + convos.map { ChatPeer.node(it.peer) })
            .distinct()
            .filter { it !in blocked && !state.isMe(it) }
            .filter { id ->
                val announce = nearby.firstOrNull { it.announce.nodeId == id }?.announce
                // The announce is null for peers not in `nearby`, yet activity time and the
                // unreachable flag still reach `statusDotColor`, so a peer can be listed without
                // being nearby.
                statusDotColor(announce, peerActivity[id], nowTick, id in unreachable) != null
            }
            .sortedBy { id -> nearby.firstOrNull { it.announce.nodeId == id }?.distanceKm ?: Double.MAX_VALUE }
    }

    // Keeps the profiles of the listed contacts cached.
    LaunchedEffect(candidates) {
        // Reruns whenever the candidate list changes. Profiles loaded here update `profiles`,
        // which recomputes `ids` below.
        state.primeCachedProfiles(candidates)
    }

    // Only rows whose profile is displayable are rendered.
    val ids = remember(candidates, profiles) { candidates.filter { state.isDisplayable(profiles[it]) } }
    // Either no candidate passed the filters or none has a displayable profile yet.
    if (ids.isEmpty()) {
        val ready by state.ready.collectAsState()
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // While `ready` is false the icon is shown in its loading form rather than as an empty
            // list.
            EmptyListIcon(loading = !ready)
        }
        // The early return skips the `LazyColumn` composition entirely.
        return
    }
    // The saved list state is tied to the key "contacts.online", so the scroll position is kept
    // per key.
    val listState = rememberSavedListState("contacts.online")
    LazyColumn(
        Modifier.fillMaxSize().background(Color.Black).touchDragScroll(listState),
        state = listState,
    ) {
        // Keying items by node id keeps each row's remembered dot and its position stable when the
        // distance sort reorders rows.
        items(ids, key = { it }) { id ->
            val live = nearby.firstOrNull { it.announce.nodeId == id }
            // Peers without a status colour get the muted one.
            val dot = remember(live, peerActivity[id], nowTick, id in unreachable) {
                statusDotColor(
                    live?.announce, peerActivity[id],
                    nowTick, id in unreachable,
                ) ?: PsColors.TextMuted
            }
            // Spam-listed peers get the danger colour as their avatar frame instead of the normal
            // frame.
            val frame = if (id in spamListed) PsColors.Danger else PsColors.Frame
            // Name fallback order is cached profile, then live announce, then the localized
            // unknown-user text.
            val name = profiles[id]?.displayName ?: live?.announce?.displayName ?: unknownUser

            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(id) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(54.dp).clip(RoundedCornerShape(10.dp))
                        .background(PsColors.TileBg)
                        .border(1.5.dp, frame, RoundedCornerShape(10.dp))
                ) {
                    BytesImage(
                        profiles[id]?.getAvatarBytes(),
                        Modifier.fillMaxSize().clip(RoundedCornerShape(10.dp)),
                        contentScale = ContentScale.Crop,
                    ) {}
                }
                Spacer(Modifier.width(12.dp))
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(name,
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)

                    live?.distanceKm?.let {
                        Text(
                            if (it < 1.0) "${(it * 1000).toInt()} m" else "${it.toInt()} km",
                            color = PsColors.TextSecondary, fontSize = 12.sp,
                        )
                    }
                }
                Box(
                    Modifier.size(12.dp).clip(CircleShape).background(dot)
                )
            }
        }
    }
}

/**
 * Renders the screen with the value `PsPreview` supplies as its state and a no-op open callback.
 */
@Preview
@Composable
private fun OnlineContactsScreenPreview() = PsPreview { OnlineContactsScreen(it) {} }
