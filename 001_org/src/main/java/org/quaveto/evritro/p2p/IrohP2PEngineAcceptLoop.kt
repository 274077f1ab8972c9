/*
 * Takes one incoming connection and routes it by ALPN: a media connection is stored in
 * inboundMediaTunnels under the peer's id and left to whoever claims it, while an app connection
 * is kept open and each bi-stream it opens is run by its own InboundStreamLoop on
 * acceptDispatcher. The app loop ends when the connection closes, sits idle too long, or the
 * engine scope stops.
 */
package org.quaveto.evritro.p2p

import computer.iroh.Incoming

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.quaveto.evritro.core.Alpn

internal suspend fun IrohP2PEngine.acceptLoop(incoming: Incoming) {
    // Read before accepting, so a failed accept can still be logged with the address; "?" when it
    // cannot be read.
    val from = runCatching { incoming.remoteAddr().toString() }.getOrDefault("?")
    try {
        val connecting = incoming.accept()
        if (connecting.alpn().contentEquals(Alpn.MEDIA_ALPN)) {
            val conn = connecting.connect()
            inboundMediaTunnels.update { it + (conn.remoteId().toString() to conn) }
            return
        }
        if (!connecting.alpn().contentEquals(Alpn.APP_ALPN)) return
        val conn = connecting.connect()
        val remote = conn.remoteId().toString()
        logPaths("← ${remote.take(10)}", conn)
        var lastStreamAt = System.currentTimeMillis()
        while (scope.isActive) {
            // A failed acceptBi is not fatal by itself; only the close reason decides whether to
            // stop.
            val next = runCatching { conn.acceptBi() }
            val bi = next.getOrNull()
            if (bi != null) {
                lastStreamAt = System.currentTimeMillis()
                scope.launch(acceptDispatcher) { InboundStreamLoop(this@acceptLoop, bi, remote).run() }
                continue
            }
            // If the close reason cannot be read, the connection counts as closed.
            val closed = runCatching { conn.closeReason() != null }.getOrDefault(true)
            if (closed) {
                println("p2p: spojení s ${remote.take(10)} skončilo: ${next.exceptionOrNull()}")
                break
            }
            // Close connections that have had no new stream for ten minutes
            if (System.currentTimeMillis() - lastStreamAt > 600_000L) {
                println("p2p: spojení s ${remote.take(10)} nečinné — zavírám")
                runCatching { conn.close() }
                break
            }
            // Waits 200 ms before the next accept after a miss.
            delay(200)
        }
    } catch (t: Throwable) {
        println("p2p: accept failed from $from: $t")
    }
}
