package org.quaveto.evritro.vm

import kotlinx.coroutines.launch
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.DemoMode
import org.quaveto.evritro.core.isNewerVersion
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.p2p.P2PEngine
import org.quaveto.evritro.ui.AppToast
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.demo_restricted

/** Local ban + soft/hard block, block-report to nearby peers, verdict to the spam arbiter. */
internal suspend fun AppState.banBody(node: String, reason: String?) {
    if (node == myNodeId) return
    if (DemoMode.active.value) {
        // In demo mode only demo identities may be banned.
        val p = _profiles.value[node]
        if (!DemoMode.isDemoName(p?.displayName)) {
            AppToast.show(Res.string.demo_restricted)
            return
        }
    }
    // Forget cached node data for every kind of block.
    forgetPeerCache(node)
    // Only "spam" and "fake" make a hard block; null or any other reason is soft.
    val hard = reason == "spam" || reason == "fake"
    // Every block, soft or hard, goes into the local ban list and the database.
    banned += node
    dbManager.ban(node)
    _blocked.value = banned.snapshot
    // Persist the block reason.
    if (reason != null) {
        // A later reason for the same node replaces the earlier one.
        _blockReasons.value = _blockReasons.value + (node to reason)
        persistBlockReasons()
    }
    // Soft and reason-less blocks stop here, so no report or arbiter verdict is sent.
    if (reason == null || !hard) {
        seen.remove(node)
        invalidateNearby()
        refreshConversations()
        return
    }
    recordSpamReport(node, myNodeId, reason)
    // Hard ban: build a block report for the nearby peers.
    val report = ChatMsg(publicUuid = randomId(), from = myNodeId, text = "$node|$reason", kind = "block_report", ts = nowMillis())
    // Best-effort direct delivery to the nearby crowd, skipping ourselves, the target and
    // clients older than 1.0.59.
    _nearby.value.map { it.announce }
        .filter { it.nodeId != myNodeId && it.nodeId != node &&
            !isNewerVersion("1.0.59", it.appVer.orEmpty()) }
        .forEach { scope.launch { runCatching { (eventManager as P2PEngine).sendChat(it.nodeId, report) } } }
    // Reached only for hard blocks, whose reason is non-null.
    notifySpamArbiter(node, reason)
    seen.remove(node)
    invalidateNearby()
    refreshConversations()
}
