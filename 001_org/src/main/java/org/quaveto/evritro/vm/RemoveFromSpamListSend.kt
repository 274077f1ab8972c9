/*
 * Sends the chat message straight to the node in the announce; unlike sendPublicRetry, a failure
 * does not queue it in the outbox.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

/** Fire-and-forget poslani zpravy jednomu peeru; chyby se ignoruji. */
suspend fun removeFromSpamListSend(state: AppState, announce: Announce, msg: ChatMsg) {
    runCatching {
        // A failed cast is also caught by runCatching.
        val p = (state.eventManager as P2PEngine)
        p.sendChat(
            announce.nodeId,
            msg
        )
    }

}
