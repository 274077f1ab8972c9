/*
 * Draws the groups list and the favorites or blocked contact lists from AppState flows that are
 * collected as Compose state, so every flow update recomposes the affected list. GroupsScreen
 * pairs each group with its resolved members and its newest conversation message, and uses local
 * flags to open either GroupEditorDialog for a new group or GroupDetailDialog for an existing one.
 * The detail dialog lets the owner browse members and invite favorites or nearby peers, and lets
 * anyone else leave the group. ContactListScreen filters its ids by name, hides profiles that
 * cannot be displayed yet, asks AppState to load them, and sorts with isOnline and distanceOf. A
 * long tap on a contact opens a row menu, and its actions call back into AppState.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.vm.AppState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.FlashOff
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.QrCode
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.components.hideKeyboardOnTap
import org.quaveto.evritro.ui.theme.PsColors
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Group
import org.quaveto.evritro.core.avatarBytes
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.group_invite_sent
import evritro.shared.generated.resources.group_members
import evritro.shared.generated.resources.unknown_user
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.rememberSpamListed
import evritro.shared.generated.resources.menu_open_profile
import evritro.shared.generated.resources.menu_unblock
import evritro.shared.generated.resources.menu_unfavorite
import evritro.shared.generated.resources.search_blocked_hint
import evritro.shared.generated.resources.search_favorites_hint
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.ContactRow
import org.quaveto.evritro.ui.components.statusDotColor
import org.quaveto.evritro.ui.components.timeAgo
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.group_invite
import evritro.shared.generated.resources.group_leave
import evritro.shared.generated.resources.group_new
import evritro.shared.generated.resources.product_description
import evritro.shared.generated.resources.product_name
import evritro.shared.generated.resources.save

@Composable
fun GroupsScreen(state: AppState, onOpen: (String) -> Unit) {
    // Groups, conversations and profiles are all read here so that a change to any of them
    // rebuilds the rows below.
    val groups by state.groups.collectAsState()
    val convos by state.conversations.collectAsState()
    val profiles by state.profiles.collectAsState()
    // These two flags drive the dialogs drawn after the Box: creating shows the editor, and a
    // non-null detailId shows the detail dialog for that group.
    var creating by remember { mutableStateOf(false) }
    var detailId by remember { mutableStateOf<String?>(null) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // An empty list shows a spinner-style placeholder until AppState reports ready, and the
        // plain empty icon after that.
        if (groups.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyListIcon(loading = !ready)
            }
        } else {
            // The scroll position is saved under a fixed key, so it returns when the screen comes
            // back.
            val listState = rememberSavedListState("contacts.groups")
            LazyColumn(
                modifier = Modifier.fillMaxSize().touchDragScroll(listState),
                state = listState,
            ) {
                // Rows are keyed by group id, so LazyColumn needs each id to appear only once in
                // groups.
                items(groups, key = { it.id }) { group ->
                    val members = remember(group.id, group.members, profiles) {
                        // Cached per group id, member list and loaded profiles, so membership and
                        // profile changes rebuild the list. An empty member list falls back to three entries: own id,
                        // admin id and the group id itself.
                        group.members.map { state.resolveUser(it) }
                            .ifEmpty { listOf(state.resolveUser(state.myId()), state.resolveUser(group.owner), state.resolveUser(group.id)) }
                    }
                    // Conversations are linked to a group when their peer equals the group id.
                    // With no such conversation, or one without a last message, both lastMessage
                    // and timestamp are null, so the row shows member names and no time.
                    GroupRow(
                        group = group,
                        members = members,
                        lastMessage = convos.firstOrNull { it.peer == group.id }?.last?.text,
                        timestamp = convos.firstOrNull { it.peer == group.id }?.last?.ts,
                        onClick = { detailId = group.id },
                        onLongClick = { detailId = group.id },
                    )
                }
            }
        }
        // Drawn after the list inside the same Box, so the button sits above the rows at the
        // bottom-end corner.
        FloatingActionButton(
            onClick = { creating = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            shape = CircleShape,
            containerColor = amber,
            contentColor = Color.Black,
        ) { Icon(Icons.Default.Add, contentDescription = "Novo grupo") }
    }

    if (creating) {
        // The editor keeps its fields in remember inside itself, so closing it removes it from
        // composition and the next open starts with empty fields.
        GroupEditorDialog(state) { creating = false }
    }

    // If the group has left the list, nothing is drawn while detailId keeps its value, so the
    // dialog shows again if a group with that id comes back.
    detailId?.let { id ->
        groups.find { it.id == id }?.let { group ->
            GroupDetailDialog(state, group, onOpen = onOpen, onClose = { detailId = null })
        }
    }
}

/** One group of the list: its photo and name, then its newest message (or its members' names) and that message's time. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun GroupRow(
    group: Group,
    members: List<Profile>,
    lastMessage: String?,
    timestamp: Long?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // combinedClickable gets the tap and long-tap handlers for the whole row, and the avatar also
    // forwards taps to onClick.
    Row(
        Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A group without a photo passes null bytes to Avatar, and online is always false for
        // groups.
        Avatar(group.photo?.bytes, 54.dp, false, onClick = onClick)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(group.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // With no message, member names are joined with ", " and blank names are dropped, so
            // display names "x", "" and "y" give "x, y".
            Text(
                lastMessage ?: members.map { it.displayName }.filter { it.isNotBlank() }.joinToString(),
                color = PsColors.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // The time column appears only when there is a message timestamp, which is formatted by
        // timeAgo.
        timestamp?.let { Text(timeAgo(it), color = PsColors.textSecondary, fontSize = 12.sp) }
    }
}

@Composable
private fun GroupEditorDialog(
    state: AppState,
    onClose: () -> Unit
) {
    // Name, description and photo exist only while the dialog is in composition.
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    // The state holder is kept as its own value because groupEditorPickPhoto receives the
    // MutableState itself rather than the photo, and photo reads the same holder.
    val photoState = remember { mutableStateOf<Photo?>(null) }
    var photo by photoState
    // Picking a photo runs in a coroutine tied to this dialog, so it is cancelled if the dialog
    // leaves composition.
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { onClose() },
        confirmButton = {
            // A group needs both a name and a photo to be created.
            TextButton(
                onClick = { photo?.let { state.createGroup(name, desc, it) }; onClose() },
                enabled = name.isNotBlank() && photo != null,
            ) { Text(stringResource(Res.string.save)) }
        },
        dismissButton = { TextButton({ onClose() }) { Text(stringResource(Res.string.cancel)) } },
        title = { Text(stringResource(Res.string.group_new)) },
        text = {
            Column(Modifier.hideKeyboardOnTap()) {
                // The gray border turns to the frame color once a photo has been picked, and
                // tapping the square starts the picker.
                Box(
                    Modifier.size(96.dp).clip(RoundedCornerShape(14.dp)).background(chipBg)
                        .border(2.dp, if (photo == null) Color.Gray else PsColors.frame, RoundedCornerShape(14.dp))
                        .clickable { scope.launch { groupEditorPickPhoto(photoState) } },
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the chosen photo, or an add icon while none has been picked.
                    photo?.let { Avatar(it.bytes, 96.dp, false) {} }
                        ?: Icon(Icons.Rounded.Add, null, modifier = Modifier.size(34.dp), tint = Color.White)
                }
                Spacer(Modifier.height(12.dp))
                // Single-line name field. A blank name keeps Save disabled.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(Res.string.product_name)) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                        cursorColor = amber,
                        focusedBorderColor = amber, unfocusedBorderColor = Color.Gray,
                    ),
                )
                Spacer(Modifier.height(8.dp))
                // The description may span several lines and may stay empty.
                OutlinedTextField(
                    value = desc, onValueChange = { desc = it }, label = { Text(stringResource(Res.string.product_description)) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                        cursorColor = amber,
                        focusedBorderColor = amber, unfocusedBorderColor = Color.Gray,
                    ),
                )
            }
        },
        containerColor = PsColors.surface,
    )
}

@Composable
private fun GroupDetailDialog(
    state: AppState,
    group: Group,
    onOpen: (String) -> Unit,
    onClose: () -> Unit,
) {
    // Ownership is decided by comparing the group owner with this node's id, and it switches the
    // dialog between invite mode and leave mode.
    val myId = state.myNodeId
    val owner = group.owner == myId
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val favorites by state.favorites.collectAsState()
    // Toggled by the owner's invite button, and it expands or collapses the list of invite
    // candidates below the members.
    var inviting by remember { mutableStateOf(false) }
    val unknown = stringResource(Res.string.unknown_user)

    // Display name for a peer: its profile, its nearby announce, a saved alias, or the "unknown user" label.
    fun nameOf(peer: String): String =
        profiles[peer]?.displayName?.takeIf { it.isNotBlank() }
            ?: nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.displayName?.takeIf { it.isNotBlank() }
            ?: state.contactAlias(peer)
            ?: unknown

    // Make sure a profile is loaded for every member of the group.
    LaunchedEffect(group.id) {
        // Keyed on the group id only, so members added while the dialog stays open do not trigger
        // new loads.
        group.members.forEach { state.ensureProfile(it) }
    }

    AlertDialog(
        onDismissRequest = onClose,
        containerColor = PsColors.surface,
        title = { Text(group.name, color = Color.White) },
        text = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(
                        group.photo?.bytes,
                        size = 64.dp,
                        online = false,
                        onClick = {}
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(group.description, color = PsColors.textSecondary, fontSize = 13.sp)
                }
                // Only the owner sees the member list and the invite candidates. Other users see
                // only the photo, the description and the leave button.
                if (owner) {
                    Spacer(Modifier.height(10.dp))
                    Text(stringResource(Res.string.group_members), color = amber, fontWeight = FontWeight.Bold)
                    // The owner's own id is left out. Tapping a member closes this dialog first
                    // and then opens that peer through onOpen.
                    group.members.filter { it != myId }.forEach { m ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onClose(); onOpen(m) }.padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Members without a loaded profile get null avatar bytes.
                            Avatar(profiles[m]?.avatarBytes, size = 36.dp, online = false, onClick = {})
                            Spacer(Modifier.width(8.dp))
                            Text(
                                nameOf(m),
                                color = Color.White,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    if (inviting) {
                        // Candidates are favorites plus nearby node ids, with duplicates removed
                        // and the owner and current members excluded. For example, favorites [a,
                        // b], nearby [b, c] and members [a] give [b, c].
                        val candidates = (favorites + nearby.map { it.announce.nodeId }).distinct()
                            .filter { it != myId && it !in group.members }
                        candidates.forEach { c ->
                            Row(
                                Modifier.fillMaxWidth().clickable {
                                    // Sends the invite, shows a toast, and collapses the candidate
                                    // list, so each tap invites exactly one peer.
                                    state.inviteToGroup(c, group.id)
                                    AppToast.show(Res.string.group_invite_sent)
                                    inviting = false
                                }.padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Avatar(profiles[c]?.avatarBytes, size = 36.dp, online = false, onClick = {})
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    nameOf(c),
                                    color = Color.White,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                Spacer(Modifier.weight(1f))
                                Icon(Icons.Rounded.Add, null, tint = amber, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            if (owner) {
                // The same button opens and closes the candidate list.
                TextButton({ inviting = !inviting }) { Text(stringResource(Res.string.group_invite), color = amber) }
            } else {
                // Leaving calls AppState and closes the dialog at once.
                TextButton({ state.leaveGroup(group.id); onClose() }) {
                    Text(
                        stringResource(Res.string.group_leave), color = PsColors.Danger
                    )
                }
            }
        },
        dismissButton = {
            TextButton(onClose) { Text(stringResource(Res.string.cancel), color = PsColors.textSecondary) }
        }
    )
}

// Contact list (favorites or blocked) with search bar, sorting, empty state and row menu.
@Composable
fun ContactListScreen(
    state: AppState,
    blockedList: Boolean,
    onOpen: (String) -> Unit
) {
    // Favorites, blocked ids, profiles, nearby peers, activity times and unreachable ids are all
    // collected, so a change to any of them redraws the list and the status dots.
    val favs by state.favorites.collectAsState()
    val blocked by state.blocked.collectAsState()
    // Collected without keeping the value.
    state.blockReasons.collectAsState()
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val peerActivity by state.peerActivityAt.collectAsState()
    val unreachable by state.unreachablePeers.collectAsState()
    // The periodic time value from rememberNowTick is passed to statusDotColor, so dot colors can
    // change as time passes even when no flow emits.
    val nowTick = rememberNowTick()
    val spamListed = rememberSpamListed(state)
    // blockedList chooses which collection feeds the screen, and every later step works on these
    // ids.
    val baseIds = if (blockedList) blocked.toList() else favs.toList()
    LaunchedEffect(baseIds) {
        // Runs again whenever the id list differs from the previous one.
        state.primeCachedProfiles(baseIds)
    }

    // Localized fallback name, resolved once during composition and passed down to the rows.
    val unknownFallback = stringResource(Res.string.unknown_user)

    // The filter text is saved under a key, so the query is kept across recompositions and returns
    // when the screen comes back.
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
            // Also runs again when profiles change, so ids that are still not displayable are
            // requested again after each profile update.
            baseIds.filter { !profiles[it].isDisplayable }
                .forEach { state.ensureProfile(it) }
        }
        // Hide peers whose profile is not displayable yet; online peers first, then nearest.
        val displayedIds = (if (filterText.isBlank()) baseIds
        else baseIds.filter {
            // Match the contact by name, case-insensitively
            nameOf(state, unknownFallback, profiles, nearby, it)
                .contains(filterText.trim(), ignoreCase = true)
        }).filter { profiles[it].isDisplayable }
            .sortedWith(compareByDescending<String> { isOnline(nearby, it) }.thenBy { distanceOf(nearby, it) })
        // Empty covers three cases: no ids at all, no name matching the filter, or no displayable
        // profiles yet. The loading form is shown until AppState reports ready.
        if (displayedIds.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyListIcon(loading = !ready)
            }
        } else {
            // Favorites and blocked each keep their own saved scroll position.
            val listState = rememberSavedListState(
                if (blockedList) "contacts.blocked" else "contacts.favorites"
            )
            LazyColumn(
                modifier = Modifier.fillMaxSize().touchDragScroll(listState),
                state = listState
            ) {
                // Keyed by peer id, so LazyColumn needs each id to appear only once in
                // displayedIds.
                items(displayedIds, key = { it }) { peer ->
                    ContactRow(
                        id = peer,
                        profile = profiles[peer],
                        fallbackName = unknownFallback,
                        distanceKm = distanceOf(nearby, peer).takeIf { it < Double.MAX_VALUE },
                        dotColor = statusDotColor(
                            nearby.firstOrNull { it.announce.nodeId == peer }?.announce,
                            peerActivity[peer],
                            nowTick,
                            peer in unreachable,
                        ) ?: PsColors.offlineDot,
                        frameColor = if (blockedList && peer in spamListed) PsColors.danger else PsColors.frame,
                        onLongClick = { rowMenuPeer.value = peer },
                        onOpen = onOpen)
                }
            }
        }
    }
    // Row long-tap -> action dialog: open the profile, or unblock / unfavorite.
    val menuPeer = rowMenuPeer.value
    // The menu title uses the same name lookup as the filter, so it matches the name that was
    // searched for.
    if (menuPeer != null) {
        val peerName = nameOf(state, unknownFallback, profiles, nearby, menuPeer)
        // The menu has two options. The second one unbans on the blocked list and removes the
        // favorite on the favorites list.
        RowMenuDialog(
            title = peerName,
            options = listOf(
                stringResource(Res.string.menu_open_profile) to { onOpen(menuPeer) },
                // Toggle favourite only on the favorites screen; only unban on blocked
                if (blockedList) stringResource(Res.string.menu_unblock) to { state.unban(menuPeer) }
                else stringResource(Res.string.menu_unfavorite) to { state.toggleFavorite(menuPeer) }
            ),
            onDismiss = { rowMenuPeer.value = null },
        )
    }
}

/** A peer counts as online when its nearby announce says so and is less than five minutes old. */
private fun isOnline(
    nearby: List<NearbyUser>,
    peer: String
): Boolean =
    nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.let {
        // The announce timestamp is compared with the current time in milliseconds. One announced
        // 240000 ms ago counts as online, and one announced 360000 ms ago does not. The == true
        // check makes a peer with no nearby entry count as offline.
        it.online && nowMillis() - it.ts < 300000L
    } == true

/** Distance to a nearby peer in km; peers without a known distance sort last. */
private fun distanceOf(
    nearby: List<NearbyUser>,
    peer: String
): Double =
    nearby.firstOrNull { it.announce.nodeId == peer }?.distanceKm ?: Double.MAX_VALUE
