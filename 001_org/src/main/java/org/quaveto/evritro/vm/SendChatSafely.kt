package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

/** Sends [wire] to [peer] over the P2P engine; any failure is swallowed. */
internal suspend fun AppState.sendChatSafely(peer: String, wire: ChatMsg) {
    // The cast throwing, when eventManager isn't a P2PEngine, is swallowed too.
    kotlin.runCatching { (eventManager as P2PEngine).sendChat(peer, wire) }
}
