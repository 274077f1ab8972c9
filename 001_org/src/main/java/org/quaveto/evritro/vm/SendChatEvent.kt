/*
 * Sends a chat event's message to a peer through the P2P engine; cast failures, like send
 * failures, are swallowed by runCatching.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.p2p.P2PEngine
import org.quaveto.evritro.p2p.PeerEvent

internal suspend fun AppState.sendChatEvent(peer: String, ev: PeerEvent) {
    // Send failures are deliberately ignored.
    runCatching { (eventManager as P2PEngine).sendChat(peer, (ev as PeerEvent.Chat).msg) }
}
