package org.quaveto.evritro.vm

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.TakeoverGate
import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.data.reopenLocalStore
import org.quaveto.evritro.disco.GossipBackedDiscovery
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.LocationProvider
import org.quaveto.evritro.p2p.createP2PEngine
import org.quaveto.evritro.stubs.meshnode.MeshnodeServer

/** An AppState of a test, with the scope it runs in. */
internal class TestNode(val state: AppState, val scope: CoroutineScope) {
    /** The profile hash this node's takeovers compare: the gate keeps only the last made node's. */
    val profileHash = TakeoverGate.myProfileHash

    suspend fun close() {
        runCatching { state.discovery?.close() }
        runCatching { state.eventManager.close() }
        // Waits (bounded) for the node's coroutines, so none writes to its store after the folder is gone.
        withTimeoutOrNull(10_000) { scope.coroutineContext[Job]?.cancelAndJoin() }
        scope.cancel()
    }
}

/** Settings that keep discovery and outside hosts on this machine. */
private val localSettings = mapOf(
    "evritro.disco.bind" to "127.0.0.1",
    "evritro.lan.host" to "127.0.0.1",
    // Outside hosts the code names go to a closed port here, so nothing leaves the machine.
    "evritro.standIn" to "http://127.0.0.1:9",
)

/** All nodes stand at the same place, so they share a discovery cell. */
private val here = object : LocationProvider {
    override suspend fun current() = GeoPoint(50.0755, 14.4378)
}

/** A node whose store, keys and disco key live in [dir]; the store and the engine take their files when made. */
internal fun testNode(dir: File): TestNode {
    System.setProperty("evritro.dataDir", dir.absolutePath)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // The engine as the app makes it, with the keys of the store that opens in [dir].
    reopenLocalStore()
    val state = AppState(
        scope = scope,
        eng = createP2PEngine(),
        store = DbLocalStore(),
        locationProvider = here,
    ) { GossipBackedDiscovery(File(dir, "disco.key")) }
    return TestNode(state, scope)
}

/** A profile that nearby lists show: a name and a photo. */
internal fun testProfile(state: AppState, name: String) = state.myProfile.value.copy(
    displayName = name,
    photos = listOf(Photo(id = "$name-avatar", bytes = name.encodeToByteArray())),
)

/** [check] polled until true: some steps finish on the other node, out of this one's sight. */
internal suspend fun until(check: suspend () -> Boolean) {
    while (!check()) delay(100)
}

/**
 * Runs [body] on [count] fresh nodes, made in order in their own folders under a temporary root,
 * with a mesh server on 127.0.0.1, the local settings and [extra]; tears everything down after.
 */
internal fun withNodes(
    count: Int,
    extra: Map<String, String> = emptyMap(),
    body: suspend (List<TestNode>, File) -> Unit,
) {
    val server = MeshnodeServer().start()
    val all = localSettings + extra
    val keys = all.keys + "evritro.meshnode" + "evritro.dataDir"
    val before = keys.associateWith { System.getProperty(it) }
    all.forEach { (k, v) -> System.setProperty(k, v) }
    System.setProperty("evritro.meshnode", "http://127.0.0.1:${server.port}")
    val root = Files.createTempDirectory("appstate").toFile()
    val nodes = (0 until count).map { testNode(File(root, "n$it")) }
    // The process-wide store (link previews keep theirs there) opens again in this run's last folder, not a removed one.
    reopenLocalStore()
    try {
        runBlocking { withTimeout(150_000) { body(nodes, root) } }
    } finally {
        runBlocking { nodes.forEach { it.close() } }
        server.stop()
        before.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        root.deleteRecursively()
    }
}

/**
 * Boots [nodes], saves a profile named from [names] on each, and waits until each sees every other nearby.
 * Their missed summary counts as shown, so it does not open over a shell under test at a moment that depends on timing.
 */
internal suspend fun bootAll(nodes: List<TestNode>, names: List<String> = nodes.indices.map { "N$it" }) {
    nodes.forEachIndexed { i, n ->
        n.state.missedSummaryShown = true
        n.state.boot()
        n.state.ready.first { it }
        n.state.saveMyProfile(testProfile(n.state, names[i])).join()
    }
    for (n in nodes) for (o in nodes) if (o !== n) {
        n.state.nearby.first { list -> list.any { it.announce.nodeId == o.state.myNodeId } }
    }
}

/** Two booted nodes, Alice and Bob, that see each other nearby. */
internal fun twoNodes(extra: Map<String, String> = emptyMap(), body: suspend (alice: TestNode, bob: TestNode) -> Unit) =
    withNodes(2, extra) { (a, b), _ ->
        bootAll(listOf(a, b), listOf("Alice", "Bob"))
        body(a, b)
    }
