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

@Composable
fun GroupsScreen(state: AppState, onOpen: (String) -> Unit) {
    val groups by state.groups.collectAsState()
    var creating by remember { mutableStateOf(false) }
    var detailId by remember { mutableStateOf<String?>(null) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (groups.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The placeholder animates until the state reports ready, so loading and a truly
                // empty list look different.
                EmptyListIcon(animate = !ready)
            }
        } else {
            val listState = rememberSavedListState("contacts.groups")
            LazyColumn(
                modifier = Modifier.fillMaxSize().touchDragScroll(listState),
                state = listState,
            ) {
                items(groups, key = { it.id }) { group ->
                    val members = remember(group.id) {
                        // Cached per group id, so a membership change under the same id keeps the
                        // old list. An empty member list falls back to three entries: own id,
                        // admin id and the group id itself.
                        group.members.map { state.resolveUser(it) }
                            .ifEmpty { listOf(state.resolveUser(state.myId()), state.resolveUser(group.adminId), state.resolveUser(group.id)) }
                    }
                    // Click and long click both open the details dialog.
                    GroupRow(
                        group = group,
                        members = members,
                        lastMessage = lastMessage(group.id),
                        timestamp = lastTimestamp(group.id),
                        onClick = { detailId = group.id },
                        onLongClick = { detailId = group.id },
                    )
                }
            }
        }
        // Declared after the list so it draws on top of it.
        FloatingActionButton(
            onClick = { creating = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            shape = CircleShape,
            containerColor = amber,
            contentColor = Color.Black,
        ) { Icon(Icons.Default.Add, contentDescription = "Novo grupo") }
    }

    if (creating) {
        GroupEditorDialog(state) { creating = false }
    }

    // The dialog shows only while the group is still in the list. If it disappears, the dialog
    // closes but detailId keeps its value.
    detailId?.let { id ->
        groups.find { it.id == id }?.let { group ->
            GroupDetailDialog(state, group, onOpen = onOpen, onClose = { detailId = null })
        }
    }
}

/**
 * List of groups (rooms) the user is in, plus an editor for creating a new one.
 */
@Composable
fun GroupsScreen(
    state: AppState,
    onOpen: (Room) -> Unit,
    kicked: Boolean,
    onHandleToast: () -> Unit,
) {
    var creating by remember { mutableStateOf(false) }
    var needs by remember { mutableStateOf(false) }

    // Runs again only when kicked changes, so a second true in a row shows no new toast until it
    // has gone back to false.
    LaunchedEffect(kicked) {
        if (kicked) {
            onHandleToast()
        }
    }

    Column(Modifier.hideKeyboardOnTap().fillMaxSize()) {
        Row(Modifier.fillMaxWidth().background(chipBg)
            .padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            sippprTitle(state)
            Spacer(Modifier.weight(1f))
            // The icon is shown disabled and has a no-op action.
            HeaderIcon(Icons.Rounded.FlashOff, {}, disabled = true)

            // While isWelcomeCool is set, this button runs the cool-down event instead of
            // onAddClicked.
            HeaderIcon(Icons.Rounded.Wifi, { if (state.isWelcomeCool) state.eventWelcomeCoolDown() else state.onAddClicked() })
            HeaderIcon(Icons.Rounded.QrCode, { state.showScanSheet = true })
            PhantomAction(state)
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                item {
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Rounded.People, null, tint = txt2, modifier = Modifier.size(17.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("GROUPS", color = txt2, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                    }
                }
                // Rows are keyed by room id so row state follows the room when the list reorders.
                // Two rooms with the same id would break the list, because LazyColumn keys must be
                // unique.
                items(state.rooms, key = { it.id }) { r ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = { onOpen(r) }).padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Tapping the avatar opens the room, the same as tapping the row.
                        Avatar(r.photo, 56, false, 0, r.lastSeenKey, { onOpen(r) })
                        Spacer(Modifier.width(11.dp))
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    r.name,
                                    color = txt1,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Spacer(Modifier.width(5.dp))
                                Icon(Icons.Rounded.Group, null, tint = amber, modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(3.dp))
                                Text("${r.memberCount}", color = violet, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            }
                            // A kicked room shows the kicked notice even when it has a last
                            // message. Without a last message, the no-friends text is shown.
                            val last = if (r.kicked) {
                                groupWasKicked()
                            } else {
                                // Matches of Regexs.SPLIT_1 become single spaces before the text
                                // is cut to two lines.
                                r.lastText?.replace(Regexs.SPLIT_1, " ")
                                    ?: groupNoFriendsYet()
                            }
                            Text(last, color = txt2, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            // The empty message sits over the list in the same Box, so the GROUPS header item is
            // still shown above it.
            if (state.rooms.isEmpty()) {
                Column(Modifier.align(Alignment.Center).padding(30.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        groupNoGroupsTitle(),
                        color = txt2,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )
                }
            }
            // The add button is drawn last in the Box so it stays on top of the list and the empty
            // message.
            Box(
                Modifier.align(Alignment.BottomEnd).padding(20.dp).size(58.dp)
                    .clip(CircleShape).background(amber).clickable { creating = true },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.Add, null, tint = Color.Black, modifier = Modifier.size(28.dp)) }
        }
    }

    // The dialog's fields are remembered inside GroupEditorDialog. Closing it drops them, so every
    // new dialog starts with an empty name, description and photo.
    if (creating) {
        GroupEditorDialog(
            state = state,
            onClose = { creating = false }
        )
    }
}

@Composable
private fun GroupEditorDialog(
    state: AppState,
    onClose: () -> Unit
) {
    // The name is passed to createGroup untrimmed. Blank-only names are blocked only by the
    // confirm button's enabled check.
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var photo by remember { mutableStateOf<Photo?>(null) }
    val scope = rememberCoroutineScope()
    // The confirm click starts createGroup and closes at once without waiting for the result.
    AlertDialog(
        onDismissRequest = { onClose() },
        confirmButton = {
            // A group needs both a name and a photo to be created.
            TextButton(
                onClick = { photo?.let { state.createGroup(name, desc, it) }; onClose() },
                enabled = name.isNotBlank() && photo != null,
            ) { saveLabel() }
        },
        dismissButton = { TextButton({ onClose() }) { cancelLabel() } },
        title = { titleText() },
        text = {
            Column(Modifier.hideKeyboardOnTap()) {
                // The border stays gray until a photo is chosen, which matches the photo rule on
                // the confirm button.
                Box(
                    Modifier.size(96.dp).clip(RoundedCornerShape(14.dp)).background(chipBg)
                        .border(2.dp, if (photo == null) Color.Gray else PsColors.frame, RoundedCornerShape(14.dp))
                        .clickable { scope.launch { pickPhoto()?.let { photo = it } } },
                    contentAlignment = Alignment.Center,
                ) {
                    // Once a photo is chosen it replaces the plus icon as the preview.
                    photo?.let { Avatar(it.bytes, 96.dp, false) {} }
                        ?: Icon(Icons.Rounded.Add, null, modifier = Modifier.size(34.dp), tint = Color.White)
                }
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { nameLabel() },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                        cursorColor = amber,
                        focusedBorderColor = amber, unfocusedBorderColor = Color.Gray,
                    ),
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = desc, onValueChange = { desc = it }, label = { descLabel() },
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
    val myId = state.myNodeId
    // Ownership decides the whole layout: owners get the member list and the invite toggle,
    // everyone else only gets the leave button.
    val owner = group.owner == myId
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val favorites by state.favorites.collectAsState()
    // Not keyed, so the picker stays open across recompositions of this dialog; it is switched by
    // the invite button and reset after an invite is sent.
    var inviting by remember { mutableStateOf(false) }
    val unknown = stringResource(Res.string.unknown_user)

    // Display name for a peer: its profile, its nearby announce, a saved alias, or the "unknown user" label.
    fun nameOf(peer: String): String =
        profiles[peer]?.name?.takeIf { it.isNotBlank() }
            ?: nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.name?.takeIf { it.isNotBlank() }
            ?: state.contactAlias(peer)
            ?: unknown

    // Make sure a profile is loaded for every member of the group.
    LaunchedEffect(group.id) {
        // Keyed on group.id, so this runs once per group rather than on every recomposition;
        // loaded profiles reach the rows through the profiles flow.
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
                        highlighted = false,
                        onClick = {}
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(group.description, color = PsColors.textSecondary, fontSize = 13.sp)
                }
                if (owner) {
                    Spacer(Modifier.height(10.dp))
                    Text(stringResource(Res.string.group_members), color = amber, fontWeight = FontWeight.Bold)
                    // The current user is left out of the list.
                    group.members.filter { it != myId }.forEach { m ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onClose(); onOpen(m) }.padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Avatar(profiles[m]?.avatarBytes, size = 36.dp, highlighted = false, onClick = {})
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
                        // Favorites and nearby peers may overlap, so distinct() keeps one row per
                        // peer; self and existing members are dropped. Example: favorites [a, b],
                        // nearby [b, c], members [a, me] gives [b, c]. If nothing is left, no rows
                        // appear.
                        val candidates = (favorites + nearby.map { it.announce.nodeId }).distinct()
                            .filter { it != myId && it !in group.members }
                        candidates.forEach { c ->
                            Row(
                                Modifier.fillMaxWidth().clickable {
                                    // Each tap sends one invite and then hides the candidate list;
                                    // the toast does not wait for any result of the invite.
                                    state.inviteToGroup(c, group.id)
                                    AppToast.show(Res.string.group_invite_sent)
                                    inviting = false
                                }.padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Avatar(profiles[c]?.avatarBytes, size = 36.dp, highlighted = false, onClick = {})
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    nameOf(c),
                                    color = Color.White,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // The weighted spacer pushes the add icon to the end of the row.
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
                TextButton({ inviting = !inviting }) { Text(T.groupInvite, color = amber) }
            } else {
                // Leaving is offered only to non-owners, and the dialog closes right after.
                TextButton({ state.leaveGroup(group.id); onClose() }) {
                    Text(
                        T.leaveGroup, color = Danger
                    )
                }
            }
        },
        dismissButton = {
            TextButton(onClose) { Text(T.cancel, color = PsColors.textSecondary) }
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

/**
 * The name shown for a peer. Tries the profile's display name first, then the nearby
 * announce, then AppState's own name for the peer, and finally [unknownUser].
 */
private fun nameOf(
    state: AppState,
    unknownUser: String,
    profiles: Map<String, Profile>,
    nearby: List<NearbyUser>,
    peer: String
): String =
    profiles[peer]?.displayName
        ?: nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.displayName
        ?: state.peerName(peer)
        ?: unknownUser

/** A peer counts as online when its nearby announce says so and is less than five minutes old. */
private fun isOnline(
    nearby: List<NearbyUser>,
    peer: String
): Boolean =
    nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.let {
        // 300000 ms is 5 × 60 × 1000, so an announce still flagged online stops counting once its
        // ts is five minutes old. An announce stamped ahead of the local clock gives a negative
        // age and still counts.
        it.online && nowMillis() - it.ts < 300000L
    } == true

/** Distance to a nearby peer in km; peers without a known distance sort last. */
private fun distanceOf(
    nearby: List<NearbyUser>,
    peer: String
): Double =
    nearby.firstOrNull { it.announce.nodeId == peer }?.distanceKm ?: Double.MAX_VALUE
