/*
 * Renders the follow-management list from AppState flows: four collections (followRequestsIn,
 * followers, followInvitesIn, followInvitesOut) are collected as state, reduced to displayable,
 * non-deleted profiles, ordered, and emitted as keyed sections of one LazyColumn. Every row goes
 * through FollowersRow, which draws avatar and name and hosts the section's action buttons that
 * call AppState mutators. A pending request target in DeepLinks.openFollowReq is consumed by
 * scrolling to its row and then clearing it. A floating button flips local state that shows
 * FollowInviteDialog.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FollowInviteDialog
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.followers_empty

// Public followers tab: received invites, follow requests, followers and sent invites, each row
// with its own actions. Received invites and requests are ordered by their value, highest first;
// followers and sent invites alphabetically by display name.
@Composable
fun FollowersSubtab(state: AppState, onOpen: (String) -> Unit) {
    val profiles by state.profiles.collectAsState()
    val reqIn by state.followRequestsIn.collectAsState()
    val confirmedIn by state.followers.collectAsState()
    val confirmedOut by state.followInvitesIn.collectAsState()
    val pendingOut by state.followInvitesOut.collectAsState()
    var showInvite by remember { mutableStateOf(false) }
    // A node is listed only if its profile lookup passes isDisplayable and is not marked deleted,
    // so each section can hold fewer entries than the underlying map or set.
    fun shows(n: String) = profiles[n].isDisplayable && profiles[n]?.deleted != true

    // Sorting runs on the map entries before keys are extracted, and the later filter keeps that
    // descending order; for example, values a=5 and b=9 give [b, a].
    val reqOrdered = reqIn.entries.sortedByDescending { it.value }.map { it.key }.filter { shows(it) }
    // Names are compared lower-cased, so letter case doesn't split the ordering; a node with no
    // display name sorts as the empty string, ahead of every named node.
    val followerList = confirmedIn.filter { shows(it) }.sortedBy { profiles[it]?.displayName?.lowercase() ?: "" }
    val accepted = confirmedOut.entries.sortedByDescending { it.value }.map { it.key }.filter { shows(it) }
    val invitedOut = pendingOut.filter { shows(it) }.sortedBy { profiles[it]?.displayName?.lowercase() ?: "" }

    Box(Modifier.fillMaxSize()) {
        // The empty message appears only when all four filtered lists are empty; the floating
        // button sits outside this if, so inviting stays possible either way.
        if (reqOrdered.isEmpty() && followerList.isEmpty() && accepted.isEmpty() && invitedOut.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyListIcon()
                    Text(stringResource(Res.string.followers_empty), color = PsColors.textSecondary,
                        fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
                }
            }
        } else {
            val listState = rememberSavedListState("public.followers")
            // Deep-link support: scroll to the pending request's row.
            val pendingMsg by DeepLinks.openFollowReq.collectAsState()
            // Keyed on both the target and the request list, so a link that arrives before its
            // request is loaded is tried again when reqOrdered changes.
            LaunchedEffect(pendingMsg, reqOrdered) {
                val t = pendingMsg ?: return@LaunchedEffect
                // Rows before the requests: the invites section (header + rows) and the requests header.
                val idx = reqOrdered.indexOf(t)
                if (idx >= 0) {
                    // Example: three invites occupy indices 0 to 3 (header plus rows), so offset
                    // is 4; the requests header sits at 4, and the request at idx 0 lands at 4 + 0
                    // + 1 = 5.
                    val offset = if (accepted.isNotEmpty()) accepted.size + 1 else 0
                    listState.scrollToItem(index = offset + idx + 1)
                    // Cleared only after a scroll; a target not in the request list stays pending
                    // for a later run of the effect.
                    DeepLinks.openFollowReq.value = null
                }
            }
            LazyColumn(Modifier.fillMaxSize().touchDragScroll(listState), state = listState) {
                if (accepted.isNotEmpty()) {
                    item(key = "hdr-invites") { FollowersSectionHeader("Invites") }
                    // Each section uses its own key prefix, so a node appearing in two sections
                    // doesn't produce duplicate LazyColumn keys, which Compose rejects.
                    items(accepted, key = { "inv-$it" }) { n ->
                        FollowersRow(state, profiles[n]?.displayName, n, onOpen) {
                            FollowInviteActions(state, n)
                        }
                    }
                }
                if (reqOrdered.isNotEmpty()) {
                    item(key = "hdr-requests") { FollowersSectionHeader("Requests") }
                    items(reqOrdered, key = { "req-$it" }) { n ->
                        FollowersRow(state, profiles[n]?.displayName, n, onOpen) {
                            TextButton(onClick = { state.confirmFollowRequest(n) }) {
                                Text("Confirm", color = PsColors.statusOk, fontSize = 12.sp)
                            }
                            TextButton(onClick = { state.removeFollowRequestIn(n) }) {
                                Text("Dismiss", color = PsColors.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                }
                // Followers get no header item; the deep-link offset doesn't account for them
                // because this section comes after the requests.
                if (followerList.isNotEmpty()) {
                    items(followerList, key = { "fol-$it" }) { n ->
                        FollowersRow(state, profiles[n]?.displayName, n, onOpen) {
                            TextButton(onClick = { state.dismissFollower(n) }) {
                                Text("Dismiss", color = PsColors.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                }
                if (invitedOut.isNotEmpty()) {
                    item(key = "hdr-invited") { FollowersSectionHeader("Invited") }
                    items(invitedOut, key = { "out-$it" }) { n ->
                        FollowersRow(state, profiles[n]?.displayName, n, onOpen) {
                            CancelFollowInviteButton(state, n)
                        }
                    }
                }
            }
        }
        FloatingActionButton(
            onClick = { showInvite = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            shape = CircleShape, containerColor = amber,
            contentColor = Color.Black,
        ) { Icon(Icons.Default.Add, contentDescription = "Invite") }
    }
    // The dialog sits after the Box, and its onDismiss resets showInvite, which removes it on the
    // next recomposition.
    if (showInvite) FollowInviteDialog(state, onDismiss = { showInvite = false })
}

/**
 * Bold grey label emitted as its own list item above the invites, requests and invited sections.
 */
@Composable
private fun FollowersSectionHeader(label: String) {
    Text(label, color = PsColors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp))
}

// Shared row: 54 dp soft-square avatar + name + per-row actions on the right. The caller
// passes the action button(s) (Cancel / Confirm+Dismiss / Dismiss).
@Composable
private fun FollowersRow(
    state: AppState, name: String?, node: String,
    onOpen: (String) -> Unit, actions: @Composable () -> Unit,
) {
    // Profiles are collected again here instead of being passed in, so the avatar follows profile
    // updates for this node, while the name comes from the caller.
    val profiles by state.profiles.collectAsState()
    Row(Modifier.fillMaxWidth().clickable { onOpen(node) }.padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(54.dp).clip(RoundedCornerShape(10.dp))
            .background(PsColors.tileBg)
            .border(1.5.dp, PsColors.frame, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center) {
            // The node's avatar bytes are cropped to fill the 54 dp tile; a grey person icon is
            // passed as BytesImage's trailing content.
            BytesImage(profiles[node]?.avatarBytes, Modifier.fillMaxSize(),
                ContentScale.Crop) {
                Icon(Icons.Default.Person, contentDescription = null, tint = PsColors.textSecondary)
            }
        }
        Spacer(Modifier.width(12.dp))
        // Without a display name, the row shows the first ten characters of the node id;
        // weight(1f) gives the name the leftover width and ellipsizes it, keeping the actions at
        // the right edge.
        Text(name ?: node.take(10), color = Color.White,
            fontSize = 16.sp, fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis, maxLines = 1,
            modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        actions()
    }
}
