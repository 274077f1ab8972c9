package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId

/**
 * Žádost o sledování [node].
 * U vlastního nodu ani u peera se známou starou verzí nic neposíláme.
 * Když podporu follow u peera neznáme ([followSupported] == false),
 * request se zařadí do outboxu místo přímého odeslání.
 */
suspend fun requestFollow(state: AppState, node: String) {
    if (node == state.myNodeId) {
        println("follow: request na sebe preskocen")
        return
    }
    // A peer on a known old version is never added to outgoing requests here.
    if (state.followKnownUnsupported(node)) {
        println("follow: request na ${node.take(10)} preskocen " +
            "(stara verze: ${state.peerAppVer(node)})")
        return
    }
    // The request is recorded and persisted before either send path runs.
    state._followRequestsOut.value = state._followRequestsOut.value + node
    state.persistFollow()
    if (state.followSupported(node)) {
        state.sendFollowKind(node, "follow_request")
    } else {
        println("follow: request na ${node.take(10)} do outboxu " +
            "(verze neznámá)")
        // The outbox copy carries only id, sender, time and kind.
        val msg = ChatMsg(
            publicUuid = randomId(), from = state.myNodeId, ts = nowMillis(), kind = "follow_request"
        )
        state.queueOutbox(node, msg, public = false)
    }
}
