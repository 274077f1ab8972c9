package org.quaveto.evritro.vm

import org.quaveto.evritro.p2p.PeerEvent

/**
 * Passes a chat event's sender to ensureProfile; non-chat events throw ClassCastException from the
 * cast.
 */
internal suspend fun AppState.ensureProfileForChatSecond(ev: PeerEvent) {
    ensureProfile((ev as PeerEvent.Chat).from)
}
