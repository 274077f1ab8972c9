/*
 * Builds two Compose screens, the conversation list and the first-run start chooser, both driven
 * by an AppState. MessagesScreen collects several AppState flows, filters the conversations in one
 * remembered step, and shows either an empty-state icon or a keyed LazyColumn of ConvoItem rows. A
 * shared menuPeer state is handed to every row; while it holds a peer id, a row menu dialog is
 * shown, and clearing it closes the dialog. StartChooser shows a full-screen dialog whose buttons
 * either finish at once through onDone or open follow-up dialogs for backup import and the demo,
 * and the demo flow goes through a tier dialog and then an info dialog. Two previews render both
 * screens through PsPreview.
 */
package org.quaveto.evritro.ui

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MarkChatUnread
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.AppExitHost
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.DemoTier
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.core.rememberGooglePrefill
import org.quaveto.evritro.ui.components.BackupDialog
import org.quaveto.evritro.ui.components.CatchUpBanner
import org.quaveto.evritro.ui.components.DemoInfoDialog
import org.quaveto.evritro.ui.components.DemoTierDialog
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.LanTakeoverList
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.backup_import
import evritro.shared.generated.resources.demo_button
import evritro.shared.generated.resources.google_prefill
import evritro.shared.generated.resources.menu_delete
import evritro.shared.generated.resources.menu_favorite
import evritro.shared.generated.resources.menu_unfavorite
import evritro.shared.generated.resources.new_profile
import evritro.shared.generated.resources.search_messages_hint
import evritro.shared.generated.resources.unknown_user

/**
 * Length of one half of the pulse in milliseconds; with RepeatMode.Reverse, a full black to amber
 * to black cycle takes 2200 ms.
 */
private const val PULSE_ANIM_MS = 1100

/** Conversation list with unread, starred and name filters. */
@Composable
fun MessagesScreen(
    state: AppState,
    onOpenChat: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenBusiness: ((String) -> Unit)? = {},
) {
    val convos by state.conversations.collectAsState()
    val favorites by state.favorites.collectAsState()
    val nearby by state.nearby.collectAsState()
    val active by state.peerActivityAt.collectAsState()
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { state.refreshConversations() }
    val filter = rememberSavedFilter("messages")
    // Both toggles use plain remember, so they reset whenever the screen leaves composition; when
    // both are on, a row must pass both filters.
    var unreadOnly by remember { mutableStateOf(false) }
    var starredOnly by remember { mutableStateOf(false) }
    // Peer id whose row menu is open, or null when no menu is shown; passed to rows as a
    // MutableState so they can write it.
    val menuPeer = remember { mutableStateOf<String?>(null) }
    val profiles by state.profiles.collectAsState()
    val spamHidden by state.spamHidden.collectAsState()
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.width(8.dp))
            IconButton(onClick = { unreadOnly = !unreadOnly }) {
                Icon(Icons.Rounded.MarkChatUnread, null, modifier = Modifier.size(22.dp),
                    tint = if (unreadOnly) amber else Color.Gray)
            }
            IconButton(onClick = { starredOnly = !starredOnly }) {
                Icon(Icons.Rounded.Star, null, modifier = Modifier.size(24.dp),
                    tint = if (starredOnly) PsColors.online else Color.Gray)
            }
            Box(Modifier.weight(1f)) {
                FilterBar(filter.value, stringResource(Res.string.search_messages_hint)) { filter.value = it }
            }
        }
        CatchUpBanner(state)
        // Warm the profile cache for every conversation peer.
        LaunchedEffect(convos) { state.primeCachedProfiles(convos.map { ChatPeer.node(it.peer) }) }
        // Conversations left after the profile, spam, unread, starred and name filters.
        val shownConvos = remember(convos, unreadOnly, starredOnly, filter.value, favorites, profiles, spamHidden) {
            // Profile and spam lookups use ChatPeer.node(peer), while favorites use the raw peer
            // id. Worked example: with unreadOnly on and the query " ann ", the query is trimmed
            // to "ann", so "Joanna" with 2 unread passes and a row with 0 unread is dropped. A
            // whitespace-only query counts as blank and keeps every row.
            convos
                .filter { profiles[ChatPeer.node(it.peer)].isDisplayable }
                .filterNot { ChatPeer.node(it.peer) in spamHidden }
                .filter { !unreadOnly || it.unread > 0 }
                .filter { !starredOnly || it.peer in favorites }
                .filter { filter.value.isBlank() || it.name.contains(filter.value.trim(), ignoreCase = true) }
        }
        // Nothing to show: only the empty-list icon, centered.
        if (shownConvos.isEmpty()) {
            // Readiness is collected only in this branch; until the state is ready, the icon shows
            // its loading form instead of the plain empty form.
            val readyNow by state.ready.collectAsState()
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                EmptyListIcon(loading = !readyNow)
            }
            // Leaves only the Column lambda, so the LazyColumn is skipped while the menu dialog
            // code after the Column still runs.
            return@Column
        }
        // Rows keyed by peer; the scroll position is saved under its own key.
        val listState = rememberSavedListState("incoming.messages")
        LazyColumn(Modifier.fillMaxSize().touchDragScroll(listState), state = listState) {
            // Keying by peer keeps row identity stable as filters add or remove rows; peers must
            // be unique because LazyColumn rejects duplicate keys.
            items(shownConvos, key = { it.peer }) { c ->
                ConvoItem(
                    c,
                    onOpenBusiness,
                    onOpenProfile,
                    onOpenChat,
                    state,
                    profiles,
                    menuPeer,
                    favorites,
                )
            }
        }
    }
    val u = stringResource(Res.string.unknown_user)
    menuPeer.value?.let { pid ->
        val nameNow = convos.firstOrNull { it.peer == pid }?.name ?: state.peerName(pid) ?: u
        // The favorite label is chosen from current membership, so a starred peer is offered the
        // unfavorite action.
        val actions: List<Pair<String, () -> Unit>> = listOf(
            stringResource(if (pid in favorites) Res.string.menu_unfavorite else Res.string.menu_favorite) to { state.toggleFavorite(pid) },
            stringResource(Res.string.menu_delete) to { state.deleteConversation(pid) },
        )
        // The trailing lambda resets menuPeer to null, which removes the dialog on the next
        // composition.
        RowMenuDialog(nameNow, actions) { menuPeer.value = null }
    }
}

/**
 * First screen: new profile, backup import, demo, LAN takeover entries and,
 * where the platform offers it, Google prefill.
 */
@Composable
fun StartChooser(state: AppState, onNewProfile: () -> Unit, onDone: () -> Unit) {
    // When true, BackupDialog in import mode is composed below the chooser dialog.
    var showImport by remember { mutableStateOf(false) }
    // Demo start picks a tier first, then the info dialog starts the demo with it.
    var demoPick by remember { mutableStateOf(false) }
    // A non-null tier shows DemoInfoDialog for that tier.
    var demoTier by remember { mutableStateOf<DemoTier?>(null) }
    val scope = rememberCoroutineScope()
    // Dismissing the chooser quits the app; clicks outside do not dismiss it.
    Dialog({ AppExitHost.exitApp() }, DialogProperties(dismissOnClickOutside = false, dismissOnBackPress = true, usePlatformDefaultWidth = false)) {
        // One scroll state feeds both verticalScroll and touchDragScroll, so both move the same
        // position.
        val chooserScroll = rememberScrollState()
        // Pulse for the new-profile button: background black↔amber, text white↔black.
        val centerBg by rememberInfiniteTransition().animateColor(Color.Black, amber,
            infiniteRepeatable(tween(PULSE_ANIM_MS), RepeatMode.Reverse))
        // A second transition with the same spec starts together with the first, so text and
        // background colors change in step and always contrast.
        val centerFg by rememberInfiniteTransition().animateColor(Color.White, Color.Black,
            infiniteRepeatable(tween(PULSE_ANIM_MS), RepeatMode.Reverse))
        Column(Modifier.fillMaxSize().background(amber).verticalScroll(chooserScroll).touchDragScroll(chooserScroll)
            .padding(24.dp), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {
            // Only the new-profile entry gets the pulsing colors. It calls onDone before
            // onNewProfile, while import only opens its dialog.
            listOf(
                Res.string.new_profile  to { onDone(); onNewProfile() },
                Res.string.backup_import to { showImport = true },
            ).forEach { (label, action) ->
                val isCenter = label == Res.string.new_profile
                // Clip comes before background so the fill is rounded; clickable comes before the
                // inner padding so the whole padded box takes clicks.
                Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (isCenter) centerBg else Color.Black)
                    .clickable(onClick = action).padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                    Text(stringResource(label),
                        color = if (isCenter) centerFg else Color.White,
                        fontWeight = FontWeight.Bold)
                }
            }
            // Demo: a black button with an amber border and amber text.
            Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp))
                .background(Color.Black).border(1.dp, amber, RoundedCornerShape(12.dp))
                .clickable { demoPick = true }.padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                Text(stringResource(Res.string.demo_button), color = amber,
                    fontWeight = FontWeight.Bold)
            }
            // LAN takeover entries below the demo button.
            LanTakeoverList(state, onDone)
            // Google prefill, only where the platform provides it.
            rememberGooglePrefill()?.let { onGoogle ->
                Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp))
                    .background(Color.White).clickable {
                        // The saver runs in a scope tied to StartChooser, so the launched work is
                        // cancelled if the chooser leaves composition.
                        scope.launch { ChooserProfileSaver(onGoogle, state, onDone, onNewProfile)() }
                    }.padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                    Text(stringResource(Res.string.google_prefill), color = Color.Black,
                        fontWeight = FontWeight.Bold)
                }
            }
        }
    }
    // These dialogs are declared after the chooser Dialog and open as separate windows over it.
    if (showImport) {
        // The backup password is collected only while the import dialog is shown.
        val pwd by state.backupPassword.collectAsState()
        BackupDialog("import", { showImport = false; onDone() }, pwd)   // closing it finishes the chooser
    }
    // Tier chooser first, then the info dialog for the chosen tier starts the demo.
    if (demoPick) DemoTierDialog({ t -> demoPick = false; demoTier = t }, { demoPick = false })
    // Confirming clears demoTier first, then starts the demo with the chosen tier and finishes the
    // chooser.
    demoTier?.let { t ->
        DemoInfoDialog(t, { demoTier = null; state.startDemo(t); onDone() })
    }
}

@Preview
@Composable
private fun MessagesScreenPreview() {
    // PsPreview supplies the state, and the empty callbacks make row navigation do nothing.
    PsPreview { state -> MessagesScreen(state, onOpenChat = {}, onOpenProfile = {}) }
}

@Preview
@Composable
private fun StartChooserPreview() {
    // The empty callbacks keep the new-profile and finish actions inert in the preview.
    PsPreview { state -> StartChooser(state, onNewProfile = {}, onDone = {}) }
}
