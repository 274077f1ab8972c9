package org.quaveto.evritro.vm

import org.quaveto.evritro.p2p.PeerEvent

/**
 * Calls ensureProfile with a chat event's sender; any non-chat event throws ClassCastException.
 */
internal suspend fun AppState.ensureProfileForChatFirst(ev: PeerEvent) {
    ensureProfile((ev as PeerEvent.Chat).from)
}
