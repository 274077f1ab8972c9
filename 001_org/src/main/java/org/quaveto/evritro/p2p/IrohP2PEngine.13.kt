package org.quaveto.evritro.p2p

import computer.iroh.Connection
import computer.iroh.Endpoint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.Alpn
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.withoutVideoBytes

// This file shows part of the class IrohP2PEngine: the operations that send media parts and chat
// messages and that open or await media tunnels over iroh links.
// Members used here, declared in other parts of the class:
//   fun signMsg(msg: ChatMsg): ChatMsg
//   private fun addrFor(node: String): EndpointAddr
//   private suspend fun <T> withLink(node: String, block: suspend (BiStream) -> T): T
//   private class IrohMediaTunnel : MediaTunnel
class IrohP2PEngine : P2PEngine {

    private companion object

    private lateinit var endpoint: Endpoint

    // Inbound media connections not yet claimed, keyed by the remote node.
    private val inboundMediaTunnels = MutableStateFlow<Map<String, Connection>>(emptyMap())

    /**
     * Any failure is logged and returned as false, never thrown.
     */
    override suspend fun requestMediaPart(to: String, tid: String, seq: Int): Boolean =
        try {
            withLink(to) { link ->
                link.send.writeFrame(frame(PROTOCOL_VERSION, FrameCodec.encodeMediaPartReq(tid, seq)))
            }
            true
        } catch (e: Throwable) {
            // Only the first 10 characters of the node id are logged.
            println("p2p: part request $tid/$seq -> ${to.take(10)} failed: $e")
            false
        }

    override suspend fun sendMediaPart(to: String, tid: String, seq: Int, total: Int, bytes: ByteArray): Boolean =
        try {
            withLink(to) { link ->
                link.send.writeFrame(
                    frame(PROTOCOL_VERSION, FrameCodec.encodeMediaPartResp(tid, seq, total, bytes))
                )
            }
            true
        } catch (e: Throwable) {
            println("p2p: media part $tid/$seq -> ${to.take(10)} failed: $e")
            false
        }

    override suspend fun sendChat(to: String, msg: ChatMsg, onSent: (() -> Unit)?) {
        // Video bytes travel separately as media parts, never inside the chat frame.
        val wire = signMsg(msg.copy(album = msg.album?.withoutVideoBytes()))
        val dest = ChatPeer.node(to)
        try {
            withLink(dest) { link ->
                val bytes = FrameCodec.encodeChat(wire)
                link.send.writeFrame(frame(PROTOCOL_VERSION, bytes))
                // Runs only after the frame is written, so a failed write never reports the
                // message as sent.
                onSent?.invoke()
            }
        } catch (e: Exception) {
            // Unlike the media-part sends, a chat failure is logged and rethrown so the caller
            // sees it.
            println("p2p: sendChat to ${dest.take(10)} failed: $e")
            throw e
        }
    }

    override suspend fun openMediaTunnel(to: String): MediaTunnel? =
        try {
            // If connecting fails, the caller gets null instead of an exception.
            val conn = endpoint.connect(addrFor(to), Alpn.MEDIA_ALPN)
            IrohMediaTunnel(conn)
        } catch (e: Throwable) {
            println("p2p: media tunnel to ${to.take(10)} failed: $e")
            null
        }

    /**
     * Waits for an inbound media connection from this node. A timeout or any other failure returns
     * null instead of throwing.
     */
    override suspend fun awaitMediaTunnel(from: String, timeoutMs: Long): MediaTunnel? =
        runCatching {
            withTimeout(timeoutMs) {
                // Taking the entry removes it, so each inbound connection is claimed once; a later
                // call waits for a new connection from that node.
                inboundMediaTunnels
                    .first { it.containsKey(from) }
                    .let { map -> map.getValue(from).also { inboundMediaTunnels.value -= from } }
                    .let { conn -> IrohMediaTunnel(conn) }
            }
        }.getOrNull()
}
