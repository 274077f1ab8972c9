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
import org.quaveto.evritro.core.FilePayload
import org.quaveto.evritro.core.MsgKinds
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
 * Two nodes on this machine, each with its own data folder: a text message and a file sent from
 * one show unread in the other's conversation until it is marked read, and a profile saved on one
 * is what the other loads.
 */
class TwoNodesChatTest {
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

    private fun unreadFrom(state: AppState, peer: String): Int? =
        state.conversations.value.firstOrNull { it.peer == peer }?.unread

    /** [check] polled until true: some steps finish on the other node, out of this one's sight. */
    private suspend fun until(check: suspend () -> Boolean) {
        while (!check()) delay(100)
    }

    @Test
    fun textAndFileArriveUnreadUntilMarkedReadAndASavedProfileIsWhatThePeerLoads() {
        val server = MeshnodeServer().start()
        val keys = settings.keys + "evritro.meshnode" + "evritro.dataDir"
        val before = keys.associateWith { System.getProperty(it) }
        settings.forEach { (k, v) -> System.setProperty(k, v) }
        System.setProperty("evritro.meshnode", "http://127.0.0.1:${server.port}")
        val root = Files.createTempDirectory("appstate-chat").toFile()
        val a = node(File(root, "a"))
        val b = node(File(root, "b"))
        val file = ByteArray(700 * 1024) { (it % 251).toByte() }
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

                    a.state.send(bId, "Ahoj Bobe").join()
                    assertEquals(AppState.FileSendResult.SENT, a.state.sendFile(bId, "plan.bin", file))

                    // Both arrive at B unread, and the file's bytes come together there.
                    b.state.conversations.first { unreadFrom(b.state, aId) == 2 }
                    val got = b.state.conversationHistory(aId)
                    assertEquals("Ahoj Bobe", got.first().text)
                    val sentFile = FilePayload.decode(got.single { it.kind == MsgKinds.MSG_KIND_FILE }.text)!!
                    assertEquals("plan.bin", sentFile.name)
                    until { b.state.fileBytes(sentFile.tid) != null }
                    assertTrue(file.contentEquals(b.state.fileBytes(sentFile.tid)), "the file arrives whole")
                    assertEquals(2, b.state.unreadMessages(aId).size)

                    b.state.markRead(aId)
                    assertEquals(0, unreadFrom(b.state, aId))
                    assertEquals(0, b.state.unreadMessages(aId).size)

                    // A profile B saves is what A loads.
                    b.state.saveMyProfile(b.state.myProfile.value.copy(bio = "Rád čtu.", age = 31)).join()
                    a.state.profiles.first { it[bId]?.bio == "Rád čtu." }
                    val loaded = a.state.loadProfile(bId)!!
                    assertEquals("Bob", loaded.displayName)
                    assertEquals("Rád čtu.", loaded.bio)
                    assertEquals(31, loaded.age)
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
