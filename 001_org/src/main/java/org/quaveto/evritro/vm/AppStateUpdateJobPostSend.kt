package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

/** Best-effort network push of an updated message to the peer; if sending fails,
 *  the message is queued in the outbox instead. */
private suspend fun AppState.sendJobPostUpdate(peer: String, updated: ChatMsg) {
    // A failed cast to P2PEngine is caught here too, so the message is still queued.
    runCatching { (eventManager as P2PEngine).sendChat(peer, updated) }
        .onFailure { queueOutbox(peer, updated, false) }
}
