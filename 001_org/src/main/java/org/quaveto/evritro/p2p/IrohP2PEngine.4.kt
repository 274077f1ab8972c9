package org.quaveto.evritro.p2p

import computer.iroh.Endpoint
import computer.iroh.EndpointOptions
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.quaveto.evritro.core.Alpn

class IrohP2PEngine : P2PEngine {

    internal val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    internal val acceptDispatcher: ExecutorCoroutineDispatcher =
        Executors.newCachedThreadPool().asCoroutineDispatcher()
    internal lateinit var endpoint: Endpoint
    private val rebindLock = Mutex()
    private var lastRebindAt = 0L
    private val outboundFailures = ConcurrentHashMap<String, Int>()
    private val peerAddrsAt = ConcurrentHashMap<String, Long>()

    private companion object

    // Rebuilds the endpoint at most once every three minutes.
    internal suspend fun rebindEndpoint(reason: String) {
        rebindLock.withLock {
            val now = System.currentTimeMillis()
            // lastRebindAt is only set after a successful bind, so a failed rebind can be retried
            // at once, and the first call always proceeds.
            if (now - lastRebindAt < 3 * 60_000L) {
                return@withLock
            }
            runCatching {
                val old = endpoint
                val fresh = Endpoint.bind(
                    EndpointOptions(
                        preset = p2pPreset,
                        secretKey = secret.toBytes(),
                        alpns = listOf(Alpn.APP_ALPN, Alpn.MEDIA_ALPN),
                    )
                )
                // Swapping the endpoint before shutting down the old one makes acceptLoop on the
                // old endpoint see a mismatch and exit.
                endpoint = fresh
                lastRebindAt = System.currentTimeMillis()
                outboundFailures.clear()
                dropLinks(all = true)
                // Bounded to five seconds so a stuck shutdown cannot hold rebindLock indefinitely.
                runCatching { withTimeout(5000) { old.shutdownEndpoint() } }.onFailure { println("p2p: starý endpoint shutdown: $it") }
                runCatching { old.close() }
                scope.launch { serveEndpoint(endpoint = fresh) }
                println("p2p: endpoint rebuilt ($reason)")
            }.onFailure {
                println("p2p: endpoint rebind failed: $it")
            }
        }
    }


    // Only counts failures for peers that announced their address within the last five minutes.
    private suspend fun noteConnectFailure(nodeId: String) {
        val now = System.currentTimeMillis()
        // A peer with no recorded announce time counts as timestamp 0, so it is never fresh.
        val fresh = (peerAddrsAt[nodeId] ?: 0L).let { now - it <= 5 * 60_000L }
        if (!fresh) {
            return
        }
        // Counts only reset when a rebind succeeds and clears the map.
        val count = outboundFailures.merge(nodeId, 1) { a, b -> a + b } ?: 1
        if (count >= 3) {
            rebindEndpoint(
                "${nodeId.take(10)} nešel ${count}× po sobě, přitom announcuje"
            )
        }
    }

    internal suspend fun acceptLoop(ep: Endpoint) {
        var consecutiveFailures = 0
        while (scope.isActive && endpoint == ep) {
            val incoming = runCatching { ep.acceptNext() }.getOrNull()
            if (incoming == null) {
                // Exit without waiting if a rebind replaced the endpoint while acceptNext was
                // pending.
                if (endpoint != ep) return
                delay(1000)
                consecutiveFailures++
                if (consecutiveFailures >= 15) {
                    rebindEndpoint("$consecutiveFailures accept failures")
                    consecutiveFailures = 0
                }
                continue
            }
            consecutiveFailures = 0
            scope.launch(acceptDispatcher) { handleIncoming(incoming) }
        }
    }

}
