package org.quaveto.evritro.vm

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.disco.GossipBackedDiscovery
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.LocationProvider
import org.quaveto.evritro.p2p.IrohP2PEngine
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.stubs.meshnode.MeshnodeServer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Nodes on this machine: a blocked peer's messages stop reaching the one who blocked it until
 * it is unblocked, a spam block reaches the nearby peers as a report (and its withdrawal
 * follows), and the tab layout survives a restart.
 */
class BlockSpamTabsTest {
    private val settings = mapOf(
        "evritro.disco.bind" to "127.0.0.1",
        "evritro.lan.host" to "127.0.0.1",
    )

    private val here = object : LocationProvider {
        override suspend fun current() = GeoPoint(50.0755, 14.4378)
    }

    private class Node(val state: AppState, val scope: CoroutineScope)

    private fun node(dir: File): Node {
        System.setProperty("evritro.dataDir", dir.absolutePath)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val state = AppState(
            scope = scope,
            eng = IrohP2PEngine(identityFile = File(dir, "identity.key")),
            store = DbLocalStore(),
            locationProvider = here,
        ) { GossipBackedDiscovery(File(dir, "disco.key")) }
        return Node(state, scope)
    }

    private fun profile(state: AppState, name: String) = state.myProfile.value.copy(
        displayName = name,
        photos = listOf(Photo(id = "$name-avatar", bytes = name.encodeToByteArray())),
    )

    private suspend fun until(check: suspend () -> Boolean) {
        while (!check()) delay(100)
    }

    private suspend fun close(n: Node) {
        runCatching { n.state.discovery?.close() }
        runCatching { n.state.eventManager.close() }
        n.scope.cancel()
    }

    /** Runs [body] on fresh nodes in their own folders, with a mesh server on 127.0.0.1. */
    private fun withNodes(count: Int, body: suspend (List<Node>, File) -> Unit) {
        val server = MeshnodeServer().start()
        val keys = settings.keys + "evritro.meshnode" + "evritro.dataDir"
        val before = keys.associateWith { System.getProperty(it) }
        settings.forEach { (k, v) -> System.setProperty(k, v) }
        System.setProperty("evritro.meshnode", "http://127.0.0.1:${server.port}")
        val root = Files.createTempDirectory("appstate-block").toFile()
        val nodes = (0 until count).map { node(File(root, "n$it")) }
        try {
            runBlocking { withTimeout(150_000) { body(nodes, root) } }
        } finally {
            runBlocking { nodes.forEach { close(it) } }
            server.stop()
            before.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
            root.deleteRecursively()
        }
    }

    private suspend fun bootAll(nodes: List<Node>) {
        nodes.forEachIndexed { i, n ->
            n.state.boot()
            n.state.ready.first { it }
            n.state.saveMyProfile(profile(n.state, "N$i")).join()
        }
        for (n in nodes) for (o in nodes) if (o !== n) {
            n.state.nearby.first { list -> list.any { it.announce.nodeId == o.state.myNodeId } }
        }
    }

    @Test
    fun aBlockedPeersMessagesStopUntilItIsUnblocked() = withNodes(2) { (a, b), _ ->
        bootAll(listOf(a, b))
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId

        a.state.ban(bId).join()
        assertTrue(bId in a.state.blocked.value)
        b.state.send(aId, "first").join()
        delay(3_000)
        assertFalse(a.state.conversationHistory(bId).any { it.text == "first" }, "a blocked peer's message is dropped")

        a.state.unban(bId).join()
        assertFalse(bId in a.state.blocked.value)
        b.state.send(aId, "second").join()
        until { a.state.conversationHistory(bId).any { it.text == "second" } }
        assertFalse(a.state.conversationHistory(bId).any { it.text == "first" })
    }

    @Test
    fun aSpamBlockReachesTheNearbyPeersAsAReportAndItsWithdrawalFollows() = withNodes(3) { (a, b, c), _ ->
        bootAll(listOf(a, b, c))
        val aId = a.state.myNodeId
        val cId = c.state.myNodeId

        a.state.ban(cId, "spam").join()
        assertEquals("spam", a.state.blockReasons.value[cId])
        b.state.spamReports.first { list -> list.any { it.target == cId && it.reporter == aId && it.reason == "spam" } }
        assertEquals(1, b.state.spamCount(b.state.spamReports.value.filter { it.target == cId }))

        a.state.withdrawMyReport(cId).join()
        b.state.spamReports.first { list -> list.none { it.target == cId } }
    }

    @Test
    fun tabOrderAndHiddenTabsSurviveARestart() = withNodes(1) { (first), root ->
        first.state.boot()
        first.state.localLoaded.first { it }
        first.state.setTabOrder(listOf("CHAT", "BROWSE", "PUBLIC")).join()
        first.state.setTabHidden("TAXI", true).join()
        first.state.setTabHidden("PUBLIC", true).join()
        first.state.setTabHidden("PUBLIC", false).join()
        close(first)

        val again = node(File(root, "n0"))
        try {
            again.state.boot()
            again.state.localLoaded.first { it }
            assertEquals(listOf("CHAT", "BROWSE", "PUBLIC"), again.state.tabOrder.value)
            assertEquals(setOf("TAXI"), again.state.hiddenTabs.value)
        } finally {
            close(again)
        }
    }
}
