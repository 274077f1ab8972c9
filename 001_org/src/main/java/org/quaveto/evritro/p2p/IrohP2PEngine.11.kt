package org.quaveto.evritro.p2p

import computer.iroh.Connection
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.withTimeout
import kotlin.text.take
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.SyncRound
import org.quaveto.evritro.core.TakeoverAck
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.core.TakeoverRequest
import org.quaveto.evritro.core.asTakeoverChunk
import org.quaveto.evritro.core.localMediaManifest
import org.quaveto.evritro.core.localMessageCursor
import org.quaveto.evritro.core.localMessageIds
import org.quaveto.evritro.core.syncStateHash

class IrohP2PEngine : P2PEngine {

    private companion object

    override suspend fun pullProfileSyncRound(
        node: String,
        deviceName: String,
        deviceKind: String?,
        appVer: String?,
        profileHash: String?,
        onData: suspend (ByteArray) -> Boolean
    ): SyncRound {
        var conn: Connection? = null
        return try {
            val (c, bi) = openBiTo(node)
            conn = c
            val have = runCatching { localMediaManifest() }.getOrDefault(emptyList())
            val since = runCatching { localMessageCursor() }.getOrDefault(emptyList())
            val mids = runCatching { localMessageIds() }.getOrDefault(emptyList())
            val manifest = runCatching { syncStateHash() }.getOrNull()
            FrameCodec.write(
                bi,
                TakeoverRequest(
                    peerName = deviceName,
                    peerKind = deviceKind,
                    peerAppVer = appVer,
                    haveMedia = have,
                    sinceMessages = since,
                    wantSnapshot = true,
                    haveProfileHash = profileHash,
                    haveMessageIds = mids,
                    haveManifest = manifest,
                    reverse = true
                )
            )
            val first = withTimeout(1_800_000L) { FrameCodec.read(bi) }
                ?.let { it.asTakeoverChunk() }
                ?: return SyncRound.FAILED
            val firstBytes = first.bytes
            if (first.mode == TakeoverMode.DENIED || firstBytes == null) {
                return SyncRound.NOTHING_NEW
            }
            val acc = java.io.ByteArrayOutputStream()
            acc.write(firstBytes)
            var last = first.last
            while (!last) {
                val part = withTimeout(120_000L) { FrameCodec.read(bi) }
                    ?.let { e -> e.asTakeoverChunk() } ?: break
                part.bytes?.let { acc.write(it) }
                last = part.last
            }
            if (!last) return SyncRound.FAILED
            val payload = acc.toByteArray()
            val stored = runCatching { onData(payload) }.getOrDefault(false)
            // Potvrdíme protistraně, zda se data uložila.
            runCatching { FrameCodec.write(bi, TakeoverAck(stored)) }
            println("p2p: sync z ${node.take(10)} — ${payload.size} B, uloženo=$stored")
            if (stored) SyncRound.STORED else SyncRound.FAILED
        } catch (e: Exception) {
            println("p2p: sync z ${node.take(10)} selhal: $e")
            SyncRound.FAILED
        } finally {
            // Spojení se zavírá vždy, i po chybě.
            runCatching { conn?.close() }
        }
    }
}
