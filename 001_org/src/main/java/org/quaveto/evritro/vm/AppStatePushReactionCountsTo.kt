package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

// Pošle zprávu peerovi přímo přes P2PEngine; chyba odeslání se tiše zahodí.
internal suspend fun AppState.pushReactionCountsTo(peer: String, msg: ChatMsg) {
    // A failed cast of eventManager is swallowed too, like send errors.
    runCatching { (eventManager as P2PEngine).sendChat(peer, msg) }
}
