package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

/** Posle verejnou zpravu jednomu peeru; pri chybe ji zaradi do outboxu. */
suspend fun sendPublicRetry(state: AppState, peer: String, full: ChatMsg) {
    // Any failure, including a failed cast, queues the message for this peer.
    runCatching {
        (state.eventManager as P2PEngine).sendChat(
            peer,
            full
        )
    }.onFailure { state.queueOutbox(peer, full) }

}
