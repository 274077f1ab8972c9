/*
 * Checks that two GossipBackedDiscovery instances on loopback hear each other's Announce through
 * observeArea, either with an empty area list or only when the announce's cell is observed.
 * twoNodes starts a MeshnodeServer, sets the listed system properties plus evritro.meshnode
 * pointing at the server's port, and gives each discovery its own key file in a temp directory. It
 * then runs the body under a 20-second timeout. Its finally block closes both discoveries, stops
 * the server, puts every property back as it was and deletes the directory, so no test leaks
 * settings into the next. Observers are started undispatched, before anything is published, so no
 * announce can slip past them.
 */
package org.quaveto.evritro.disco

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.CoarseLocation
import org.quaveto.evritro.stubs.meshnode.MeshnodeServer
import kotlin.test.Test
import kotlin.test.assertEquals

/** Two nodes on this machine, both on loopback: the peer API stand-in, the gossip and the LAN socket. */
class GossipBackedDiscoveryTest {
    /**
     * Both the disco bind address and the LAN host are pinned to loopback, so what the nodes
     * listen on and advertise stays on this machine.
     */
    private val settings = mapOf(
        "evritro.disco.bind" to "127.0.0.1",
        "evritro.lan.host" to "127.0.0.1",
    )

    private fun announce(node: String, geohash: String, port: Int) =
        Announce(nodeId = node, displayName = node, loc = CoarseLocation(geohash), addrs = listOf("127.0.0.1:$port"))

    /** Runs [body] with two discoveries that use a fresh peer API stand-in and their own disco keys. */
    private fun twoNodes(body: suspend CoroutineScope.(GossipBackedDiscovery, GossipBackedDiscovery) -> Unit) {
        val server = MeshnodeServer().start()
        // Records each touched property's earlier value, null where it was unset, so the finally
        // block can restore or clear it exactly.
        val before = (settings.keys + "evritro.meshnode").associateWith { System.getProperty(it) }
        settings.forEach { (k, v) -> System.setProperty(k, v) }
        System.setProperty("evritro.meshnode", "http://127.0.0.1:${server.port}")
        val dir = Files.createTempDirectory("disco").toFile()
        val a = GossipBackedDiscovery(File(dir, "a/disco.key"))
        val b = GossipBackedDiscovery(File(dir, "b/disco.key"))
        try {
            runBlocking { withTimeout(20_000) { body(a, b) } }
        } finally {
            // The discoveries close first, while the server they talk to is still up; only then
            // does the server stop.
            runBlocking { a.close(); b.close() }
            server.stop()
            before.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
            dir.deleteRecursively()
        }
    }

    @Test
    fun twoNodesReceiveEachOthersAnnounceWithADialableAddress() = twoNodes { a, b ->
        ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { listenA ->
            ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { listenB ->
                // Subscribed before anything is published; no location, so both are in the lobby.
                val atB = async(start = CoroutineStart.UNDISPATCHED) { b.observeArea(emptyList()).first { it.nodeId == "node-a" } }
                val atA = async(start = CoroutineStart.UNDISPATCHED) { a.observeArea(emptyList()).first { it.nodeId == "node-b" } }
                val sentA = announce("node-a", "", listenA.localPort)
                val sentB = announce("node-b", "", listenB.localPort)
                a.publish(sentA)
                b.publish(sentB)
                // Pairs each received announce with the listener its sender advertised: what b
                // heard carries listenA's port, and what a heard carries listenB's.
                for ((heard, listen) in listOf(atB.await() to listenA, atA.await() to listenB)) {
                    // Every field arrives as sent, so the announce signature still holds.
                    assertEquals(if (listen === listenA) sentA else sentB, heard)
                    val (host, port) = heard.addrs.single().split(':')
                    // The backlog of 5 lets this connect finish within its 2-second limit before
                    // accept is called; accept then takes and closes the pending connection.
                    Socket().use { it.connect(InetSocketAddress(host, port.toInt()), 2_000) }
                    listen.accept().close()
                }
            }
        }
    }

    @Test
    fun anAnnounceReachesOnlyObserversOfItsCell() = twoNodes { a, b ->
        val inLobby = async(start = CoroutineStart.UNDISPATCHED) { b.observeArea(emptyList()).first() }
        val inCell = async(start = CoroutineStart.UNDISPATCHED) { b.observeArea(listOf("u2edk", "u2edm")).first() }
        a.publish(announce("node-a", "", 1))
        inLobby.await()
        // Now neighbours: an announce from another cell passes, then one from the observed cell.
        a.publish(announce("node-a", "9q8yy", 1))
        // u2edkq begins with the observed u2edk, while 9q8yy matches neither observed cell, so
        // inCell's first item being u2edkq shows the 9q8yy announce was held back.
        a.publish(announce("node-a", "u2edkq", 1))
        assertEquals("u2edkq", inCell.await().loc.geohash)
    }
}
