package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import computer.iroh.Connection
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class IrohP2PEngine : P2PEngine {

    private companion object

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private class PeerLink(val conn: Connection, val bi: BiStream, var lastUsed: Long)

    private val links = ConcurrentHashMap<String, PeerLink>()   // node → živý stream
    private val linkLocks = ConcurrentHashMap<String, Mutex>()  // node → zámek

    // Kontextový prvek: zda blok běží nad převzatým linkem a RTT jeho cesty.
    private class ReusedLink(val reused: Boolean, val rttMs: Long = 0) :
        AbstractCoroutineContextElement(Key) {
        companion object Key : CoroutineContext.Key<ReusedLink>
    }

    // Spustí blok nad streamem k [node]: vezme živý link z poolu, nebo otevře nový.
    // Selže-li blok nad převzatým linkem, link zahodí a zkusí nejvýše dvakrát
    // čerstvé spojení.
    private suspend fun <T> withLink(
        node: String,
        block: suspend (BiStream) -> T,
    ): T =
        withContext(Dispatchers.IO) {
            // One mutex per node, so only one block uses a node's stream at a time, while
            // different nodes run in parallel.
            val lock = linkLocks.getOrPut(node) { Mutex() }
            lock.withLock {
                var reused = true
                val link =
                    links[node]?.takeIf { l ->
                        // Převzatý link musí mít živé spojení.
                        runCatching { l.conn.closeReason() == null }.getOrDefault(false)
                    } ?: run {
                        reused = false
                        links.remove(node)?.let { runCatching { it.conn.close() } }
                        val c = connectTo(node)
                        val b = c.openBi()
                        PeerLink(c, b, System.currentTimeMillis()).also { links[node] = it }
                    }
                try {
                    val result =
                        withContext(
                            ReusedLink(reused, pathRttOf(link.conn)),
                        ) { block(link.bi) }
                    // The timestamp is refreshed only after the block succeeds.
                    link.lastUsed = System.currentTimeMillis()
                    result
                } catch (e: Throwable) {
                    // Selhání na lince: zahodit ji a u převzatého linku zkusit čerstvé spojení.
                    links.remove(node)
                    runCatching { link.conn.close() }
                    // A link opened on this call that fails is not retried; only a pooled link
                    // gets fresh attempts.
                    if (!reused) throw e // čerstvé spojení nepomohlo
                    // A block runs at most three times: once on the pooled link, then on up to two
                    // fresh ones.
                    var last = e
                    // Zkusit nový link, max 2x.
                    for (retry in 0 until 2) {
                        // Starý stream je mrtvý: zkusíme nový.
                        println("p2p: proud na ${node.take(10)} byl mrtvý ($last) — zkouším čerstvé spojení (${retry + 1}/2)")
                        // A failure while connecting or opening the stream here is not retried and
                        // propagates as is.
                        val c = connectTo(node)
                        val b = c.openBi()
                        val fresh = PeerLink(c, b, System.currentTimeMillis())
                        links[node] = fresh
                        try {
                            val result =
                                withContext(ReusedLink(false)) {
                                    block(fresh.bi)
                                }
                            fresh.lastUsed = System.currentTimeMillis()
                            return@withLock result
                        } catch (e2: Throwable) {
                            // Ani čerstvý link neprošel: zahodit ho a zkusit znovu.
                            links.remove(node)
                            runCatching { fresh.conn.close() }
                            last = e2
                        }
                    }
                    // Only the last failure is rethrown; earlier ones are dropped.
                    throw last
                }
            }
        }
}
