package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.PathSnapshot
import computer.iroh.SecretKey
import java.io.File
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.quaveto.evritro.core.SYNC_LOCAL_ONLY
import org.quaveto.evritro.data.writeAtomic
import org.quaveto.evritro.ui.blurredThumb

internal class IrohP2PEngine(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val identityFile: File = File("identity.key"),
    private val acceptPool: ExecutorService = Executors.newCachedThreadPool(),
) : P2PEngine {

    private lateinit var endpoint: Endpoint

    override suspend fun openCallSignal(to: String): CallSignalChannel {
        val (conn, bi) = openBiTo(to)
        return CallSignalChannelImpl(bi, conn)
    }

    override suspend fun close() {
        // A failing endpoint close still lets the scope and pool shut down.
        runCatching { endpoint.close() }
        scope.cancel()
        runCatching { acceptPool.shutdownNow() }
    }

    private class IrohMediaTunnel(private val conn: Connection) : MediaTunnel {
        override val maxDatagramSize: Int
            get() = conn.maxDatagramSize()?.toInt()?.coerceAtMost(65_527) ?: 1200

        override fun send(bytes: ByteArray) {
            // Oversized payloads are dropped, not split, and send failures are ignored.
            if (bytes.size > maxDatagramSize) return
            runCatching { conn.sendDatagram(bytes) }
        }

        /**
         * Any read failure comes back as null rather than an exception.
         */
        override suspend fun receive(): ByteArray? =
            runCatching { conn.readDatagram() }.getOrNull()

        override suspend fun close() {
            runCatching { conn.close(0uL, "call ended".encodeToByteArray()) }
        }
    }

    private fun loadOrCreateSecret(): SecretKey {
        val f = identityFile
        // A valid stored key is reused; only when none loads is a new one generated and written.
        loadSecretOrQuarantine(f)?.let { return it }
        val key = SecretKey.generate()
        f.writeAtomic(Base64.getEncoder().encodeToString(key.toBytes()).toByteArray())
        return key
    }

    private fun loadSecretOrQuarantine(f: File): SecretKey? {
        // One timestamp is shared by the restore and the validation step.
        val now = System.currentTimeMillis()
        // Restoring runs before validation so a restored file is the one checked; a failed restore
        // is only logged.
        runCatching { KeyFiles.restoreWronglyQuarantined(f, now) }
            .onFailure { println("p2p: obnova ${f.name} selhala: $it") }
        val bytes = KeyFiles.validBytesOrQuarantine(f, now) ?: return null
        return SecretKey.fromBytes(bytes)
    }

    override suspend fun sealFor(peer: String, plain: ByteArray): ByteArray =
        super.sealFor(peer, plain)

    override suspend fun unseal(sealed: ByteArray): ByteArray =
        super.unseal(sealed)

    // True when the link is to be dropped; its connection is closed in that case.
    private fun dropLink(all: Boolean, now: Long, entry: Map.Entry<*, PeerLink>): Boolean {
        val l = entry.value
        // Idle means strictly over PEER_IDLE_MS: lastUsed 0 with now 90_000 is kept, with now
        // 90_001 it is dropped.
        return (all || now - l.lastUsed > PEER_IDLE_MS).also {
            if (it) runCatching { l.conn.close() }
        }
    }

    private class PeerLink(val conn: Connection, val bi: BiStream, var lastUsed: Long)

    private class ReusedLink(val reused: Boolean, val rttMs: Long = 0) : AbstractCoroutineContextElement(Key) {
        companion object Key : CoroutineContext.Key<ReusedLink>
    }

    private companion object {
        private const val PEER_IDLE_MS = 90_000L

        private val blurReceived: (ByteArray) -> ByteArray = { blurredThumb(it) }

        private val ignoreProgress: (Float) -> Unit = {}

        private val includeAll: (String) -> Boolean = { true }

        // Skips entries that are kept on this device only.
        private val includeShared: (String) -> Boolean = { it !in SYNC_LOCAL_ONLY }

        private val describePath: (PathSnapshot) -> CharSequence = { "${it.remoteAddr} rtt=${it.rttMs}ms" }
    }
}
