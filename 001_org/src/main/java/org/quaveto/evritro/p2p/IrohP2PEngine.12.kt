package org.quaveto.evritro.p2p

import computer.iroh.Connection
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.TakeoverAck
import org.quaveto.evritro.core.TakeoverGate
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.core.TakeoverRequest
import org.quaveto.evritro.core.asTakeoverChunk
import org.quaveto.evritro.core.localMediaManifest
import org.quaveto.evritro.core.localMessageCursor
import org.quaveto.evritro.core.localMessageIds
import org.quaveto.evritro.core.syncStateHash

class IrohP2PEngine constructor() : P2PEngine {

    private companion object {
        private const val CHUNK_TIMEOUT_MS = 120_000L
    }

    override suspend fun requestTakeover(node: String, deviceName: String, deviceKind: String?, appVer: String?, incremental: Boolean, onData: suspend (ByteArray) -> Boolean): Pair<TakeoverMode, ByteArray?>? {
        var conn: Connection? = null
        return try {
            val (c, bi) = openBiTo(node).also { conn = it.first }
            val have = if (incremental) runCatching { localMediaManifest() }.getOrDefault(emptyList()) else emptyList()
            val since = if (incremental) runCatching { localMessageCursor() }.getOrDefault(emptyList()) else emptyList()
            val msgIds = if (incremental) runCatching { localMessageIds() }.getOrDefault(emptyList()) else emptyList()
            val ph = if (incremental) TakeoverGate.myProfileHash?.invoke()
                     else null
            val stateHash = if (incremental) runCatching { syncStateHash() }.getOrNull() else null
            FrameCodec.write(bi, TakeoverRequest(deviceName, deviceKind, appVer, have, since,
                profileHash = ph, msgIds = msgIds, stateHash = stateHash,
                withProfile = true,
                firstSync = !incremental))
            val first = withTimeout(30 * 60_000L) { FrameCodec.read(bi) }?.asTakeoverChunk()
                ?: return null
            TakeoverGate.modeChosen?.invoke(first.mode)
            if (first.mode == TakeoverMode.DENIED) return first.mode to null
            val firstBytes = first.bytes
            if (firstBytes != null) {
                // chunky se skládají do bufferu, dokud nepřijde poslední
                val all = ByteArrayOutputStream()
                all.write(firstBytes)
                var last = first.last
                val total = if (first.total > 0) first.total else 0L
                TakeoverGate.progress?.invoke(if (total > 0) all.size().toFloat() / total else 0f)
                while (!last) {
                    val ch = withTimeout(CHUNK_TIMEOUT_MS) { FrameCodec.read(bi) }?.asTakeoverChunk() ?: break
                    ch.bytes?.let { all.write(it) }
                    last = ch.last
                    if (total > 0) TakeoverGate.progress?.invoke(all.size().toFloat() / total)
                }
                val data = all.toByteArray()
                println("p2p: takeover z ${node.take(10)} — přijato ${data.size} B, kompletní=$last")
                if (!last) return null
                val stored = runCatching { onData(data) }.getOrDefault(false)   // onData rozhodne o přijetí
                runCatching { FrameCodec.write(bi, TakeoverAck(accepted = stored)) }   // výsledek uložení odepiš peerovi
                return (if (stored) first.mode to data else null)
            }
            // první rámec bez dat → není co přenášet
            if (first.mode != TakeoverMode.TRANSFER) return null
            runCatching { FrameCodec.write(bi, TakeoverAck(accepted = true)) }
            println("p2p: přepnutí z ${node.take(10)} bez dat — už jsme synchronní")
            first.mode to ByteArray(0)
        } catch (e: Exception) {
            println("p2p: takeover na ${node.take(10)} selhal: $e"); null
        } finally {
            runCatching { conn?.close() }
        }
    }
}
