package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointAddr
import computer.iroh.EndpointId
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class IrohP2PEngine(
    private val peerAddrFile: File
) : P2PEngine {

    private companion object

    private lateinit var endpoint: Endpoint
    private lateinit var _id: String

    /** Poslední známé adresy peerů: nodeId → (relay, přímé adresy) */
    private val peerAddrs = ConcurrentHashMap<String, Pair<String?, List<String>>>()
    /** Kdy byly adresy naposledy slyšené (ms) — detekce zastaralosti */
    private val peerAddrsAt = ConcurrentHashMap<String, Long>()
    private val peerAddrOrder = ConcurrentLinkedQueue<String>()

    private fun loadPeerAddrs() {
        if (!peerAddrFile.exists()) return
        try {
            peerAddrFile.readLines().forEach { line ->
                val parts = line.split("|")
                // Line format is node|relay|addr,addr. An empty relay field is read back as null.
                if (parts.size >= 3) {
                    val node = parts[0].trim()
                    if (node.isEmpty()) return@forEach
                    val relay = parts[1].takeIf { it.isNotBlank() }
                    val addrs = parts[2].split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    if (relay != null || addrs.isNotEmpty()) {
                        peerAddrs[node] = relay to addrs
                        peerAddrOrder.add(node)
                    }
                }
            }
            println("p2p: adresy peerů z cache: ${peerAddrs.size}")
        } catch (_: Throwable) {}
    }

    private fun savePeerAddrs() {
        try {
            // The queue keeps duplicates. distinct() keeps each node's first position, and the
            // last 300 are kept. Nodes already removed from peerAddrs are skipped.
            val entries = peerAddrOrder.distinct().takeLast(300)
                .mapNotNull { node ->
                    peerAddrs[node]?.let { (r, a) ->
                        "$node|${r ?: ""}|${a.joinToString(",")}"
                    }
                }
            peerAddrFile.parentFile?.mkdirs()
            peerAddrFile.writeText(entries.joinToString("\n"))
        } catch (_: Throwable) {}
    }

    override fun myAddresses(): Pair<String?, List<String>> = try {
        val addr = endpoint.addr()
        val mine = addr.relayUrl() to addr.directAddresses()
        if (mine != lastLoggedAddrs) {
            lastLoggedAddrs = mine
            // IPv4 "host:port" has one colon, so a bracket or more than one colon counts as IPv6.
            val v6 = mine.second.count { it.startsWith("[") || it.count { c -> c == ':' } > 1 }
            println("p2p: moje adresy relay=${mine.first ?: "žádný"} přímých=${mine.second.size} (ipv6=$v6): ${mine.second.joinToString(" ")}")
        }
        mine
    } catch (_: Throwable) { null to emptyList() }

    override fun knownAddresses(node: String): Pair<String?, List<String>>? = peerAddrs[node]

    override suspend fun askForAddresses(via: String, node: String): Boolean {
        // Asking a peer about itself or about us yields nothing useful.
        if (node == via || node == myNodeIdOrEmpty()) return false
        return try {
            withLink(via) { bi ->
                Serial.writeFrameNoSize(bi.send(), Ping())
                Serial.writeFrameNoSize(bi.send(), PeersReq(listOf(node)))
                val resp = Serial.recvTypedLarge(bi.recv())
                if (resp is PeersResp) {
                    // Addresses the answering peer reports for itself are ignored.
                    resp.peers.filter { it.node != via }.forEach { e ->
                        rememberAddresses(e.node, e.relay, e.direct)
                    }
                    resp.peers.any { it.node == node }
                } else false
            }
        } catch (_: Throwable) { false }
    }

    override fun rememberAddresses(node: String, relay: String?, addrs: List<String>) {
        if (node.isBlank() || node == myNodeIdOrEmpty()) return
        if (relay == null && addrs.isEmpty()) return
        val known = peerAddrs.put(node, relay to addrs)
        peerAddrsAt[node] = System.currentTimeMillis()
        peerAddrOrder.add(node)
        // Pair equality compares relay and list contents, so the file is rewritten only when the
        // addresses actually change.
        if (known != (relay to addrs)) savePeerAddrs()
    }

    /**
     * This is empty until the endpoint id is set, so early calls match no node.
     */
    private fun myNodeIdOrEmpty(): String = if (::_id.isInitialized) _id else ""

    /** Adresy z cache, pokud nejsou zastaralé (>24h) — jinak holé nodeId. */
    private fun addrFor(node: String): EndpointAddr {
        val target = EndpointId.fromString(node.trim())
        val hint = peerAddrs[node] ?: return EndpointAddr(target, null, emptyList())
        // An entry with no timestamp, such as one loaded from the file, gets age measured from 0,
        // so it always counts as stale and is removed here.
        val age = System.currentTimeMillis() - (peerAddrsAt[node] ?: 0L)
        // This is 86,400,000 ms. Past 6h only the relay is used.
        val ttl = 24 * 3600_000L
        if (age > ttl) {
            println("p2p: ${node.take(10)} adresy zastaralé (${age / 1000}s), mažu z cache")
            peerAddrs.remove(node); peerAddrsAt.remove(node); savePeerAddrs()
            return EndpointAddr(target, null, emptyList())
        }
        // Po 6h držet jen relay
        val direct = if (age > 6 * 3600_000L) emptyList() else hint.second
        return EndpointAddr(target, hint.first, direct)
    }

    private var lastLoggedAddrs: Pair<String?, List<String>>? = null

    private suspend fun openBiTo(node: String): Pair<Connection, BiStream> {
        val conn = connectTo(node)
        val bi = conn.openBi()
        return Pair(conn, bi)
    }
}
