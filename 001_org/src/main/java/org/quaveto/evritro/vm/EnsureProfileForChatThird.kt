package org.quaveto.evritro.vm

import org.quaveto.evritro.p2p.PeerEvent

/**
 * Calls ensureProfile for the sender of a chat event; other event types fail the cast.
 */
internal suspend fun AppState.ensureProfileForChatThird(ev: PeerEvent) {
    ensureProfile((ev as PeerEvent.Chat).from)
}
