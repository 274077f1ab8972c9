package org.quaveto.evritro.p2p

import computer.iroh.Connection
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class IrohP2PEngine : P2PEngine {

    private companion object

    /** Interní element: „tohle spojení je z cache“ (změří kratší timeout). */
    private class ReusedLink(val reused: Boolean, val rttMs: Long = 0L) :
        AbstractCoroutineContextElement(ReusedLink) {
        companion object Key : CoroutineContext.Key<ReusedLink>
    }

    /**
     * SupervisorJob keeps one failing child, such as the janitor loop, from cancelling the other
     * coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Kolik po sobě jdoucích selhání ke kterému uzlu. */
    private val outboundFailures = ConcurrentHashMap<String, Int>()
    private val links = ConcurrentHashMap<String, PeerLink>()

    /**
     * Lowest RTT over all paths. Returns 0 when there are no paths or reading them throws, so 0
     * also means unknown.
     */
    private fun pathRttOf(conn: Connection): Long = runCatching {
        conn.paths().minOfOrNull { it.rttMs.toLong() } ?: 0L
    }.getOrDefault(0L)

    // U linku z cache se čeká nejvýš 4 s, jinak plný timeout.
    private suspend fun reusedProbeTimeout(full: Long): Long =
        if (coroutineContext[ReusedLink]?.reused == true) minOf(full, 4000L) else full

    private fun dropLinks(all: Boolean = false) {
        val now = System.currentTimeMillis()
        links.entries.removeAll { (_, link) -> all || link.isStale(now) }
    }

    // Každých 30 s projde linky a zahodí ty zastaralé.
    private fun linkJanitor(): Job = scope.launch {
        while (isActive) {
            delay(30_000L)
            dropLinks()
        }
    }

    /**
     * A success resets this node's failure count. A failure is recorded and the original exception
     * is rethrown to the caller.
     */
    private suspend fun connectTo(node: String): Connection =
        runCatching { connectToOnce(node) }
            .onSuccess {
                outboundFailures.remove(node)
                logPaths("→ ${node.take(10)}", it)
            }
            .onFailure { noteConnectFailure(node) }
            .getOrThrow()

    private fun logPaths(label: String, conn: Connection) {
        // Logging errors are swallowed so they never fail the connect that called this.
        runCatching {
            val paths = conn.paths().joinToString(" | ") { "${it.rttMs} ms" }
            println("p2p: cesta $label: $paths")
        }
    }
}
