package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

/** Send a chat message to the report's author (best-effort; offline is fine). */
internal suspend fun AppState.sendWithdrawal(report: Announce, msg: ChatMsg) {
    // Any failure, a failed cast included, is dropped and never queued.
    runCatching { (eventManager as P2PEngine).sendChat(report.nodeId, msg) }
}
