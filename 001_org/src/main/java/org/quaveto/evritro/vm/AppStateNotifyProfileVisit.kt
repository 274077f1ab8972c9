/*
 * Tells a peer that this node viewed its profile, at most once per peer per day, by sending a
 * visit chat message. Send times are kept per peer in the shared visitsSentAt map and saved to
 * storage. If the direct send fails, the message goes to the outbox.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Behavior
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.isComplete
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.p2p.P2PEngine

private const val VISIT_COOLDOWN_SEC = 24L * 3600L

internal suspend fun AppState.notifyProfileVisit(peer: String) {
    if (peer == myNodeId) return
    noteBehavior(Behavior.Browse)
    // Browsing is recorded even when incognito or an outdated state suppresses the visit.
    if (_incognito.value || _outdated.value) return
    if (!isComplete(myProfile())) return
    val now = nowMillis()
    val last = visitsSentAt[peer] ?: 0L
    // When last defaults to 0, a peer that was never visited always passes this check.
    if (now - last < VISIT_COOLDOWN_SEC * 1000) return
    visitsSentAt[peer] = now
    // Only entries younger than the cooldown are saved, as peer|millis lines, so expired peers
    // drop out.
    dbManager.putValue(
        "visits_sent",
        visitsSentAt.entries
            .filter { now - it.value < VISIT_COOLDOWN_SEC * 1000 }
            .joinToString("\n") { "${it.key}|${it.value}" }
    )
    val msg = ChatMsg(
        publicUuid = randomId(), from = myNodeId,
        kind = MsgKinds.MSG_KIND_VISIT,
        text = "visit", ts = now,
    )
    try {
        (eventManager as P2PEngine).sendChat(peer, msg)
        println("visit: -> ${peer.take(10)} odesláno")
    } catch (e: Throwable) {
        println("visit: -> ${peer.take(10)} selhalo (${e.message}) — outbox")
        queueOutbox(peer, msg)
    }
}
