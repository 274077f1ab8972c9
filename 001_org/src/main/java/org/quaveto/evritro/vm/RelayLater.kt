package org.quaveto.evritro.vm

import kotlinx.coroutines.delay

import org.quaveto.evritro.core.ChatMsg

/**
 * Po 3s posle zpravu pres relay, pokud jeji stav jeste neni RECEIVED.
 */
suspend fun relayLater(state: AppState, msg: ChatMsg, peer: String) {
    delay(3_000)
    // This also relays when no status has been recorded for the message.
    if (state._msgStatus.value[msg.publicUuid] != MsgStatus.RECEIVED) state.relayOut(peer, msg)
}
