/*
 * Draws one row in the conversation list from a ConvoPreview. Two keys are used. The peer key goes
 * to the chat, the long-press menu and the favorites check, while the node id taken from it drives
 * presence, the profile avatar and the avatar tap. A long press only writes the peer into
 * menuPeer, the state the caller shares.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.components.msgPreviewText
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.ConvoPreview

/**
 * One conversation row: tap opens the chat, the avatar opens the profile (or the business),
 * a long press opens the row menu for [c]'s peer.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ConvoItem(
    c: ConvoPreview,
    onOpenBusiness: ((String) -> Unit)?,
    onOpenProfile: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    state: AppState,
    profiles: Map<String, Profile>,
    menuPeer: MutableState<String?>,
    favorites: Set<String>,
) {
    val node = ChatPeer.node(c.peer)
    // The peer counts as online only if some nearby announce with this node id says it is online.
    // An empty nearby list means offline.
    val online = state.nearby.value.any { it.announce.nodeId == node && it.announce.online }
    Row(
        Modifier.fillMaxWidth()
            .combinedClickable(onLongClick = { menuPeer.value = c.peer }) { onOpenChat(c.peer) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The conversation's own thumbnail wins over the profile avatar. If neither exists, the
        // avatar gets null. A business peer with no onOpenBusiness callback does nothing on an
        // avatar tap.
        Avatar(c.thumb ?: profiles[node]?.getAvatarBytes(), 52.dp, online) {
            if (ChatPeer.isBusiness(c.peer)) onOpenBusiness?.invoke(node) else onOpenProfile(node)
        }
        Spacer(Modifier.width(12.dp))
        // The weight lets the name and preview fill the leftover width, which keeps the unread
        // badge at the end of the row.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(c.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                // Favorites are matched on the full peer key, not on the node id.
                if (c.peer in favorites) Icon(Icons.Rounded.Star, null, Modifier.size(14.dp), tint = PsColors.online)
            }
            // A conversation with no last message shows only its name.
            c.last?.let {
                Text(msgPreviewText(it), color = PsColors.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The badge appears only when the unread count is above zero. For example, 3 unread shows
        // "3" in the pill, while 0 shows no pill.
        if (c.unread > 0) {
            Box(Modifier.clip(CircleShape).background(amber).padding(horizontal = 7.dp, vertical = 2.dp)) {
                Text("${c.unread}", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
