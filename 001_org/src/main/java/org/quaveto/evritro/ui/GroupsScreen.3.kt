package org.quaveto.evritro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Group
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.group_invite_sent
import evritro.shared.generated.resources.group_members
import evritro.shared.generated.resources.unknown_user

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
