/*
 * Shows a dialog that lets the user send a shared item to the public wall, to the private
 * timeline, or into one of their existing conversations. Rows do not navigate themselves: each one
 * writes its target into DeepLinks' observable values and then calls onDismiss, leaving navigation
 * to whatever watches those values. The conversation list comes from AppState flows and is
 * filtered by profile and spam status. It is left out when the share is a multi-image album. Every
 * destination is drawn by ShareDestinationRow, either with an avatar or with an amber icon circle.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.SharedToPublic
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.ConvoPreview
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.share_target_global
import evritro.shared.generated.resources.share_to_private_wall
import evritro.shared.generated.resources.share_where

@Composable
fun ShareDestinationDialog(
    state: AppState,
    shared: SharedToPublic,
    onDismiss: () -> Unit
) {
    // Collecting these three flows recomposes the dialog whenever conversations, profiles or the
    // spam-hidden set change.
    val conversations by state.conversations.collectAsState()
    val profiles by state.profiles.collectAsState()
    val spamHidden by state.spamHidden.collectAsState()
    // Keyed on conversations, so it reruns each time the list changes and asks AppState to load
    // the profiles of those peers; when profiles then updates, the filter below reruns.
    LaunchedEffect(conversations) {
        state.primeCachedProfiles(conversations.map { ChatPeer.node(it.peer) })
    }
    // Only offer conversations whose profile is displayable and whose peer
    // isn't hidden as spam.
    val shown = remember(conversations, profiles, spamHidden) {
        // This is recomputed only when one of the three collected values changes.
        // ChatPeer.node(peer) is the key for both the profile lookup and the spam check, so a
        // conversation stays out until its profile becomes displayable.
        conversations
            .filter { profiles[ChatPeer.node(it.peer)].isDisplayable }
            .filter { ChatPeer.node(it.peer) !in spamHidden }
    }
    // Conversations aren't offered for a multi-image album.
    val wallOnly = shared.albumImages.size > 1
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(max = 340.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(PsColors.surface)
                .padding(20.dp)
        ) {
            Text(
                stringResource(Res.string.share_where),
                color = amber, fontSize = 17.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(10.dp))
            // The 420.dp cap keeps a long conversation list scrolling inside the dialog instead of
            // growing it.
            LazyColumn(Modifier.heightIn(max = 420.dp)) {
                item(key = "wall") { WallShareItem(shared, onDismiss) }
                item(key = "private") { PrivateShareItem(shared, onDismiss) }
                // Items are keyed by peer, and LazyColumn requires distinct keys, so shown must
                // not hold two conversations with the same peer.
                if (!wallOnly) items(shown, key = { it.peer }) { convo ->
                    ConversationItem(shown, shared, onDismiss, convo)
                }
            }
        }
    }
}

/** Row in the destination picker: avatar (or a themed fallback glyph) + name. */
@Composable
fun ShareDestinationRow(name: String, thumb: ByteArray?, fallbackIcon: (@Composable () -> Unit)? = null, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When a fallbackIcon is given, thumb is ignored and the icon sits centred in a 36.dp
        // amber circle.
        if (fallbackIcon != null) {
            Box(
                Modifier.size(36.dp).clip(CircleShape).background(amber),
                contentAlignment = Alignment.Center
            ) { fallbackIcon() }
        } else {
            // The avatar receives the same onClick as the row.
            Avatar(thumb, 36.dp, false, onClick = onClick)
        }
        Spacer(Modifier.width(10.dp))
        // Long names are cut to one line with an ellipsis.
        Text(
            name,
            color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
        )
    }
}

/** The public wall: hands [shared] to the public composer and opens the Public tab. */
@Composable
private fun WallShareItem(shared: SharedToPublic, onDismiss: () -> Unit) {
    ShareDestinationRow(stringResource(Res.string.share_target_global), null, { Icon(Icons.Rounded.Public, null, Modifier.size(22.dp), tint = Color.Black) }) {
        // The private flag is explicitly set to false, so a true left by an earlier private share
        // is not reused; it is written before the payload and the open request.
        DeepLinks.shareToPrivate.value = false
        DeepLinks.shareToPublic.value = shared
        DeepLinks.openPublic.value = true
        onDismiss()
    }
}

/** The private timeline: as [WallShareItem], on the Public tab's private sub-tab. */
@Composable
private fun PrivateShareItem(shared: SharedToPublic, onDismiss: () -> Unit) {
    ShareDestinationRow(stringResource(Res.string.share_to_private_wall), null, { Icon(Icons.Rounded.History, null, Modifier.size(22.dp), tint = Color.Black) }) {
        // Same three writes as the wall row, except the flag is true so the private sub-tab is
        // chosen.
        DeepLinks.shareToPrivate.value = true
        DeepLinks.shareToPublic.value = shared
        DeepLinks.openPublic.value = true
        onDismiss()
    }
}

/** One conversation: opens its chat with [shared] as the draft. */
@Composable
private fun ConversationItem(shown: List<ConvoPreview>, shared: SharedToPublic, onDismiss: () -> Unit, convo: ConvoPreview) {
    // No fallbackIcon is passed, so the row shows the conversation's own thumb as its avatar.
    ShareDestinationRow(convo.name, convo.thumb) {
        // The draft is stored as a (peer, shared) pair before openChat is set, so by the time the
        // chat opens the prefill is already waiting there.
        DeepLinks.chatPrefill.value = convo.peer to shared
        DeepLinks.openChat.value = convo.peer
        onDismiss()
    }
}

@Preview @Composable
private fun ShareDestinationDialogPreview() = PsPreview {
    // The full picker needs a live AppState; preview a single destination row.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable {}.padding(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Copies ShareDestinationRow's fallback-icon branch by hand, with a text glyph in place of
        // an Icon.
        Box(Modifier.size(36.dp).clip(CircleShape).background(amber), contentAlignment = Alignment.Center) {
            Text("🌐")
        }
        Spacer(Modifier.width(10.dp))
        Text(
            "Símbolos",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
            maxLines = 1
        )
    }
}
