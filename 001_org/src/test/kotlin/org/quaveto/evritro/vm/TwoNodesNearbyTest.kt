package org.quaveto.evritro.vm

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.data.DbLocalStore
import org.quaveto.evritro.disco.GossipBackedDiscovery
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.LocationProvider
import org.quaveto.evritro.p2p.IrohP2PEngine
import org.quaveto.evritro.stubs.meshnode.MeshnodeServer
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Two nodes on this machine, each with its own data folder, find each other through discovery on
 * 127.0.0.1 and show each other among their nearby users with the name of the other's profile.
 */
class TwoNodesNearbyTest {
    private val settings = mapOf(
        "evritro.disco.bind" to "127.0.0.1",
        "evritro.lan.host" to "127.0.0.1",
    )

    /** Both nodes stand at the same place, so they share a discovery cell. */
    private val here = object : LocationProvider {
        override suspend fun current() = GeoPoint(50.0755, 14.4378)
    }

    private class Node(val state: AppState, val scope: CoroutineScope)

    /** A node whose store, keys and disco key live in [dir]. */
    private fun node(dir: File): Node {
        // The store and the engine take their files when they are made.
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

    /** Waits until [state] lists [node] among its nearby users and knows its profile by [name]. */
    private suspend fun awaitNearby(state: AppState, node: String, name: String) {
        state.nearby.first { list -> list.any { it.announce.nodeId == node } }
        state.profiles.first { it[node]?.displayName == name }
    }

    @Test
    fun twoNodesOnLoopbackSeeEachOtherNearbyWithTheirProfileNames() {
        val server = MeshnodeServer().start()
        val keys = settings.keys + "evritro.meshnode" + "evritro.dataDir"
        val before = keys.associateWith { System.getProperty(it) }
        settings.forEach { (k, v) -> System.setProperty(k, v) }
        System.setProperty("evritro.meshnode", "http://127.0.0.1:${server.port}")
        val root = Files.createTempDirectory("appstate").toFile()
        val a = node(File(root, "a"))
        val b = node(File(root, "b"))
        try {
            runBlocking {
                withTimeout(120_000) {
                    a.state.boot()
                    b.state.boot()
                    a.state.ready.first { it }
                    b.state.ready.first { it }
                    a.state.saveMyProfile(profile(a.state, "Alice")).join()
                    b.state.saveMyProfile(profile(b.state, "Bob")).join()
                    awaitNearby(a.state, b.state.myNodeId, "Bob")
                    awaitNearby(b.state, a.state.myNodeId, "Alice")
                }
            }
            val bAtA = a.state.nearby.value.single { it.announce.nodeId == b.state.myNodeId }
            assertEquals("Bob", a.state.profiles.value.getValue(bAtA.announce.nodeId).displayName)
            // Own entry first, then the other node.
            assertEquals(a.state.myNodeId, a.state.nearby.value.first().announce.nodeId)
        } finally {
            runBlocking {
                for (n in listOf(a, b)) {
                    runCatching { n.state.discovery?.close() }
                    runCatching { n.state.eventManager.close() }
                    n.scope.cancel()
                }
            }
            server.stop()
            before.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
            root.deleteRecursively()
        }
    }
}
