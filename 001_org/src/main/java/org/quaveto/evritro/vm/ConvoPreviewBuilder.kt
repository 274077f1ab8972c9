/*
 * Builds a ConvoPreview for one peer from AppState. It draws on the profile (in-memory map first,
 * then database), message metadata, name fallbacks, an avatar and an unread count.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.update
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.avatarBytes
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.unknown_user

internal class ConvoPreviewBuilder(
    private val peer: String,
    private val state: AppState,
) {
    suspend fun build(): ConvoPreview {
        val node = ChatPeer.node(peer)
        val biz = ChatPeer.isBusiness(peer)
        // A database hit is added to _profiles so the next build skips the lookup.
        val prof =
            state._profiles.value[node] ?: state.dbManager.cachedProfile(node)?.also { p ->
                state._profiles.update { it + (node to p) }
            }
        val msgs = state.dbManager.messagesMeta(peer)
        // Name order: business name (business peers only), non-blank profile name, seen name, then
        // localized unknown_user.
        val name =
            (if (biz) state.bizPeerName(node) else null)
                ?: prof?.displayName?.takeIf { it.isNotBlank() }
                ?: state.seen[node]?.displayName
                ?: getString(Res.string.unknown_user)
        val av =
            if (biz) prof?.business?.cover?.bytes?.takeIf { it.isNotEmpty() } ?: prof?.avatarBytes else prof?.avatarBytes
        val last = msgs.lastOrNull { !it.deleted }
        // Counts only messages sent by the peer whose ts is after lastReadOf(peer), so the user's
        // own messages never count.
        val unread =
            msgs.count { m ->
                m.from == node && m.ts > state.lastReadOf(peer)
            }
        return ConvoPreview(peer, name, av, last, unread)
    }
}
