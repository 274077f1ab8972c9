/*
 * Shows a full-screen dialog listing contacts who can be invited to follow the local user,
 * narrowed by a search field and sorted by name. It collects three flows from AppState: profiles,
 * followers and outgoing follow invites. Any change to those flows or to the typed query
 * recomputes the candidate list on the next recomposition. Tapping a row sends the invite through
 * the state and then calls the dismiss callback, which the close button and an outside dismiss
 * request also call.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.follow_invite_title
import evritro.shared.generated.resources.search_hint

/**
 * Lista contatti da invitare a seguirmi. Esclude me stesso, chi
 * segue già, e chi ha già un invito a seguire in attesa.
 */
@Composable
fun FollowInviteDialog(state: AppState, onDismiss: () -> Unit) {
    val profiles by state.profiles.collectAsState()
    val followers by state.followers.collectAsState()
    // Outgoing invites are only tested for membership, so a contact with an invite already pending
    // drops out of the list.
    val pendingOut by state.followInvitesOut.collectAsState()
    // The query lives only in this dialog's composition, so it starts empty each time the dialog
    // enters composition.
    var query by remember { mutableStateOf("") }

    // Filtering runs in this order: exclusion by node id, then displayability, then search. A
    // blank query keeps every remaining contact. Otherwise the trimmed query is matched as a
    // case-insensitive substring, so " ann " matches "Joanna". Sorting on the lowercased name puts
    // "bob" before "Carl" whatever the case.
    val candidates = profiles
        .filterKeys { it != state.myNodeId && it !in followers && it !in pendingOut }
        .filterValues { it.isDisplayable }
        .toList()
        .filter { (_, p) -> query.isBlank() || p.displayName.contains(query.trim(), ignoreCase = true) }
        .sortedBy { (_, p) -> p.displayName.lowercase() }

    // Turning off the platform default width lets fillMaxSize below cover the whole window instead
    // of a fixed dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(PsColors.frame)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(Modifier.size(40.dp).clip(CircleShape).clickable { onDismiss() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Rounded.Close, contentDescription = null, tint = Color.White)
                }
                Spacer(Modifier.width(8.dp))
                Text(stringResource(Res.string.follow_invite_title), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            // A weight of 1 gives the list panel all the height left below the header row.
            Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
                Column(Modifier.fillMaxSize()) {
                    FilterBar(query, stringResource(Res.string.search_hint)) { query = it }
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Rows are keyed by node id, so each row stays tied to its contact when
                        // typing reorders or removes entries. The click lambda is remembered per
                        // state, node and callback so it is not rebuilt on every recomposition.
                        items(candidates, key = { it.first }) { (node, p) ->
                            UserRow(
                                name = p.displayName,
                                photo = p.getAvatarBytes(),
                                onClick = remember(state, node, onDismiss) {
                                    {
                                        // The invite is issued before the dismiss callback runs.
                                        state.inviteFollower(node)
                                        onDismiss()
                                    }
                                }
                            )
                            HorizontalDivider(Modifier.padding(start = 82.dp), color = PsColors.surfaceDark)
                        }
                    }
                }
            }
        }
    }
}
