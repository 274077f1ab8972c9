package org.quaveto.evritro.disco

import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.util.HexFormat
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.cbor.Cbor
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.BootstrapSources
import org.quaveto.evritro.core.DiscoveryTopics
import org.quaveto.evritro.core.MyGeoHint
import org.quaveto.evritro.core.appDataDir
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.DiscoveryTransport
import org.quaveto.evritro.p2p.LanDiscovery

/**
 * Discovery over a gossip swarm: one topic per geohash cell of [MyGeoHint.PRECISION] characters,
 * [DiscoveryTopics.LOBBY] for announces without a location. The node has its own disco id (from
 * `disco.key` beside `identity.key`), introduces itself at the peer API
 * ([BootstrapSources.helloUrls]) and joins the members that [BootstrapSources.peersUrls] lists;
 * neighbours swap their peer lists and pass every new announce on to their own neighbours.
 * LAN announces come from [LanDiscovery].
 *
 * Settings: `evritro.meshnode` (env `EVRITRO_MESHNODE`) replaces the peer API origin, e.g.
 * `http://127.0.0.1:8470`; `evritro.disco.bind` (env `EVRITRO_DISCO_BIND`) is the gossip socket's
 * `host[:port]` (default: every interface, a free port).
 */
class GossipBackedDiscovery(
    private val keyFile: File = File(appDataDir(), "disco.key"),
) : DiscoveryTransport {

    // Defaults are written too: a field whose default is the current time (createdAt, activeTs…)
    // would otherwise come back with the receiver's time and no longer match the signature.
    private val cbor = Cbor { ignoreUnknownKeys = true; encodeDefaults = true }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lan = LanDiscovery()
    private val http: HttpClient =
        HttpClient.newBuilder().connectTimeout(Duration.ofMillis(HTTP_TIMEOUT_MS)).build()

    /** This node's id in the swarm: the SHA-256 of the disco key, 64 hex characters. */
    private val discoId: String by lazy {
        HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(loadOrCreateKey()))
    }

    private class Neighbor(val addr: InetSocketAddress, val seen: Long)

    /** Neighbours by disco id: where they send from and when they last did. */
    private val neighbors = ConcurrentHashMap<String, Neighbor>()

    /** Dedup of passed-on announces: hash of the announce bytes → when first seen. */
    private val seen = ConcurrentHashMap<Int, Long>()
    private val incoming = MutableSharedFlow<GossipFrame>(extraBufferCapacity = INCOMING_BUFFER)

    /** The last own announce; a new neighbour gets it right away. */
    @Volatile
    private var lastOwn: Announce? = null

    private val startLock = Any()
    private var socket: DatagramSocket? = null

    private fun setting(property: String, env: String): String? =
        (System.getProperty(property) ?: System.getenv(env))?.takeIf { it.isNotBlank() }

    private fun loadOrCreateKey(): ByteArray =
        runCatching { keyFile.readBytes() }.getOrNull()?.takeIf { it.size == KEY_BYTES }
            ?: ByteArray(KEY_BYTES).also { key ->
                SecureRandom().nextBytes(key)
                runCatching {
                    keyFile.parentFile?.mkdirs()
                    keyFile.writeBytes(key)
                }
            }

    private fun bindAddress(): InetSocketAddress {
        val bind = setting("evritro.disco.bind", "EVRITRO_DISCO_BIND") ?: return InetSocketAddress(0)
        val port = bind.substringAfterLast(':', "").toIntOrNull()
        return InetSocketAddress(if (port != null) bind.substringBeforeLast(':') else bind, port ?: 0)
    }

    /** Opens the gossip socket once and starts the receive loop and the bootstrap rounds. */
    private fun start(): DatagramSocket = synchronized(startLock) {
        socket ?: DatagramSocket(bindAddress()).also { s ->
            socket = s
            println("disco: ${discoId.take(10)} gossip on ${s.localSocketAddress}")
            scope.launch { receiveLoop(s) }
            scope.launch {
                while (isActive) {
                    runCatching { bootstrapRound(s) }
                    delay(ROUND_PERIOD_MS)
                }
            }
        }
    }

    /** Maps the peer API origin to the `evritro.meshnode` setting when it is set. */
    private fun local(url: String): String {
        val base = setting("evritro.meshnode", "EVRITRO_MESHNODE")?.trimEnd('/') ?: return url
        return BootstrapSources.PEER_BASES.firstOrNull { url.startsWith(it) }
            ?.let { base + url.removePrefix(it) } ?: url
    }

    private fun httpGet(url: String): String? = runCatching {
        val req = HttpRequest.newBuilder(URI(url)).timeout(Duration.ofMillis(HTTP_TIMEOUT_MS)).GET().build()
        http.send(req, HttpResponse.BodyHandlers.ofString()).takeIf { it.statusCode() == 200 }?.body()
    }.getOrNull()

    /**
     * Says hello at the peer API with the gossip port, drops neighbours gone quiet, then sends a
     * join to every listed member and every neighbour (for a neighbour it is the keep-alive).
     */
    private fun bootstrapRound(s: DatagramSocket) {
        for (url in BootstrapSources.helloUrls(discoId)) httpGet(local(url) + "&port=${s.localPort}")
        val now = nowMillis()
        neighbors.entries.removeAll { now - it.value.seen > NEIGHBOR_TTL_MS }
        val listed = BootstrapSources.peersUrls(discoId).mapNotNull { httpGet(local(it)) }
            .flatMap { it.lines() }
        (listed + neighbors.map { (id, n) -> entry(id, n.addr) }).distinct().forEach { join(it) }
    }

    private fun entry(id: String, addr: InetSocketAddress) = "$id ${addr.address.hostAddress}:${addr.port}"

    /** Sends a join to the peer of a `"<disco id> <host:port>"` entry; a new one also gets [lastOwn]. */
    private fun join(entry: String) {
        val m = PEER_LINE.matchEntire(entry.trim()) ?: return
        val id = m.groupValues[1]
        if (id == discoId) return
        val addr = runCatching { InetSocketAddress(m.groupValues[2], m.groupValues[3].toInt()) }.getOrNull() ?: return
        send(addr, GossipFrame(GossipFrame.Kind.JOIN, discoId))
        if (!neighbors.containsKey(id)) lastOwn?.let { send(addr, announceFrame(it)) }
    }

    private fun announceFrame(a: Announce) =
        GossipFrame(GossipFrame.Kind.ANNOUNCE, discoId, topicOf(a.loc.geohash), a)

    private fun send(to: InetSocketAddress, frame: GossipFrame) {
        val s = socket ?: return
        runCatching {
            val data = cbor.encodeToByteArray(GossipFrame.serializer(), frame)
            s.send(DatagramPacket(data, data.size, to))
        }
    }

    /** True when the same announce passed in the last [DEDUP_WINDOW_MS]; otherwise records it. */
    private fun seenRecently(a: Announce): Boolean {
        val now = nowMillis()
        seen.entries.removeAll { (_, ts) -> now - ts > DEDUP_WINDOW_MS }
        val h = cbor.encodeToByteArray(Announce.serializer(), a).contentHashCode()
        return seen.putIfAbsent(h, now) != null
    }

    private fun receiveLoop(s: DatagramSocket) {
        val buf = ByteArray(MAX_DATAGRAM)
        while (scope.isActive && !s.isClosed) {
            val pkt = DatagramPacket(buf, buf.size)
            if (runCatching { s.receive(pkt) }.isFailure) continue
            val frame = runCatching {
                cbor.decodeFromByteArray(GossipFrame.serializer(), buf.copyOf(pkt.length))
            }.getOrNull() ?: continue
            if (frame.from != discoId) handle(frame, pkt.socketAddress as InetSocketAddress)
        }
    }

    private fun handle(frame: GossipFrame, source: InetSocketAddress) {
        // Every datagram comes straight from its sender, so the sender is a live neighbour.
        // A new neighbour gets the last own announce at once.
        if (neighbors.put(frame.from, Neighbor(source, nowMillis())) == null) {
            lastOwn?.let { send(source, announceFrame(it)) }
        }
        when (frame.kind) {
            GossipFrame.Kind.JOIN ->
                send(source, GossipFrame(GossipFrame.Kind.NEIGHBORS, discoId,
                    peers = neighbors.filterKeys { it != frame.from }.map { (id, n) -> entry(id, n.addr) }))
            GossipFrame.Kind.NEIGHBORS ->
                frame.peers
                    .filter { !neighbors.containsKey(PEER_LINE.matchEntire(it)?.groupValues?.get(1).orEmpty()) }
                    .forEach { join(it) }
            GossipFrame.Kind.ANNOUNCE -> {
                val a = frame.announce ?: return
                if (seenRecently(a)) return
                incoming.tryEmit(frame)
                // Pass the new announce on to every other neighbour.
                val next = frame.copy(from = discoId)
                neighbors.filterKeys { it != frame.from }.values.forEach { send(it.addr, next) }
            }
        }
    }

    override suspend fun publish(announce: Announce) {
        lastOwn = announce
        lan.publish(announce)
        runCatching {
            start()
            seenRecently(announce)
            val frame = announceFrame(announce)
            neighbors.values.forEach { send(it.addr, frame) }
        }.onFailure { println("disco: publish failed (${it.message})") }
    }

    override fun observeArea(geohashes: List<String>): Flow<Announce> {
        val topics = geohashes.map { topicOf(it) }.ifEmpty { listOf(DiscoveryTopics.LOBBY) }.toSet()
        return incoming
            .onSubscription {
                runCatching { start() }.onFailure { println("disco: gossip socket failed (${it.message})") }
            }
            .filter { it.topic in topics }
            .mapNotNull { it.announce }
    }

    override fun observeLan(geohashes: List<String>): Flow<Announce> = lan.observeLan(geohashes)

    /** A new network may mean a new address: say hello and rejoin now instead of at the next round. */
    override suspend fun onNetworkChanged() {
        val s = synchronized(startLock) { socket } ?: return
        runCatching { bootstrapRound(s) }
    }

    override suspend fun close() {
        scope.cancel()
        synchronized(startLock) {
            runCatching { socket?.close() }
            socket = null
        }
        lan.close()
    }

    private companion object {
        const val KEY_BYTES = 32
        const val HTTP_TIMEOUT_MS = 5_000L
        /** Period of the hello / peer list / keep-alive round. */
        const val ROUND_PERIOD_MS = 30_000L
        /** A neighbour silent for this long is dropped (several missed rounds). */
        const val NEIGHBOR_TTL_MS = 120_000L
        const val DEDUP_WINDOW_MS = 10_000L
        const val INCOMING_BUFFER = 64
        const val MAX_DATAGRAM = 65_536
        val PEER_LINE = Regex("(${BootstrapSources.HEX_ID.pattern})\\s+(\\S+):(\\d+)")

        /** The topic of a geohash: its cell of [MyGeoHint.PRECISION] characters, the lobby when blank. */
        fun topicOf(geohash: String): String =
            geohash.take(MyGeoHint.PRECISION).ifBlank { DiscoveryTopics.LOBBY }
    }
}
