/*
 * Sends an updated post to a peer; if sending throws, the update is queued in the outbox instead.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

internal suspend fun AppState.setPostAlert(peer: String, updated: ChatMsg) {
    val sent = runCatching { (eventManager as P2PEngine).sendChat(peer, updated) }.isSuccess
    if (!sent) queueOutbox(peer, updated, false)
}
