/*
 * Sends a chat straight through the P2P engine and falls back to the outbox when that call throws.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

internal suspend fun AppState.sendFollowerMessage(
    peer: String,
    msg: ChatMsg
) {
    runCatching {
        (eventManager as P2PEngine).sendChat(peer, msg)
    }.onFailure {
        queueOutbox(peer, msg)
    }

    // Runs after either outcome, so subnodes get msg even when the direct send failed.
    fanoutToSubnodes(peer, msg)
}
