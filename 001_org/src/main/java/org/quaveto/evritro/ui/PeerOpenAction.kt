package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.vm.ConvoPreview

/**
 * Öffnet das Geschäftsprofil (über den Knoten) oder das Personenprofil des Gesprächspartners.
 */
class PeerOpenAction(
    private val c: ConvoPreview,
    private val onOpenBusiness: (String) -> Unit,
    private val onOpenProfile: (String) -> Unit
) : () -> Unit {
    /**
     * Business peers open by ChatPeer.node(peer) rather than the peer itself; all others open with
     * the full peer.
     */
    override fun invoke() = if (ChatPeer.isBusiness(c.peer)) {
        onOpenBusiness(ChatPeer.node(c.peer))
    } else {
        onOpenProfile(c.peer)
    }
}
