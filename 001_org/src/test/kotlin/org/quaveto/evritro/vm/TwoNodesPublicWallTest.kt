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
import kotlin.test.assertTrue

/**
 * Two nodes on this machine, each with its own data folder: a public post made on one shows on the
 * other's wall, and a like given there reaches the author's count.
 */
class TwoNodesPublicWallTest {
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

    /** A profile that nearby lists show: a name and a photo. */
    private fun profile(state: AppState, name: String) = state.myProfile.value.copy(
        displayName = name,
        photos = listOf(Photo(id = "$name-avatar", bytes = name.encodeToByteArray())),
    )

    @Test
    fun aPublicPostShowsOnThePeersWallAndItsLikeReachesTheAuthorsCount() {
        val server = MeshnodeServer().start()
        val keys = settings.keys + "evritro.meshnode" + "evritro.dataDir"
        val before = keys.associateWith { System.getProperty(it) }
        settings.forEach { (k, v) -> System.setProperty(k, v) }
        System.setProperty("evritro.meshnode", "http://127.0.0.1:${server.port}")
        val root = Files.createTempDirectory("appstate-wall").toFile()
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
                    val aId = a.state.myNodeId
                    val bId = b.state.myNodeId
                    a.state.nearby.first { list -> list.any { it.announce.nodeId == bId } }
                    b.state.nearby.first { list -> list.any { it.announce.nodeId == aId } }

                    a.state.sendPublic("Dnes grilujeme na Letné").join()
                    val post = b.state.publicPosts.first { posts -> posts.any { it.from == aId } }.single { it.from == aId }
                    assertEquals("Dnes grilujeme na Letné", post.text)

                    b.state.toggleLike(post)
                    b.state.postLikeCounts.first { it[post.publicUuid] == 1 }
                    assertTrue(post.publicUuid in b.state.likedPosts.value)
                    // The author counts who liked, once per peer.
                    val likers = a.state.postLikers.first { l -> l.any { it.postId == post.publicUuid } }
                    assertEquals(listOf(bId), likers.filter { it.postId == post.publicUuid }.map { it.peer })

                    // Withdrawing the like takes it off the author's count.
                    b.state.toggleLike(post)
                    a.state.postLikers.first { l -> l.none { it.postId == post.publicUuid } }
                    assertTrue(post.publicUuid !in b.state.likedPosts.value)
                }
            }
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
