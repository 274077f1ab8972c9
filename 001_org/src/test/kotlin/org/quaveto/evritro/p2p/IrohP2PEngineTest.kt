/*
 * Runs IrohP2PEngine pairs end to end: greeting, chat, profile fetch, and dropping frames whose
 * claimed sender or signature does not hold. setUp points evritro.dataDir and iroh.stub.registry
 * into a fresh temp directory before any engine exists. engine() gives each node its own home and
 * identity key file, records it for teardown and starts it with a profile supplier. pair() hands
 * each engine the other's direct addresses, so the two can dial without discovery. tearDown resets
 * TipGate.locked, closes every engine and deletes the directory, so state from one test does not
 * reach the next.
 */
package org.quaveto.evritro.p2p

import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.Chat
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.CoarseLocation
import org.quaveto.evritro.core.Hello
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.TipGate

/** Two engines on 127.0.0.1, each with its own key files, talking through the iroh stand-in. */
class IrohP2PEngineTest {
    private lateinit var dir: File
    /**
     * Every engine built by engine() is kept here so tearDown can close it even when a test fails
     * or times out midway.
     */
    private val engines = mutableListOf<IrohP2PEngine>()

    @BeforeTest
    fun setUp() {
        dir = Files.createTempDirectory("p2p-test").toFile()
        System.setProperty("evritro.dataDir", dir.absolutePath)
        System.setProperty("iroh.stub.registry", File(dir, "registry").absolutePath)
    }

    @AfterTest
    fun tearDown() {
        // TipGate.locked is global and is set by aTipLockedPeerGetsNoFullPhoto; resetting it to
        // lock nobody keeps that gate out of later tests.
        TipGate.locked = { false }
        runBlocking { engines.forEach { it.close() } }
        dir.deleteRecursively()
    }

    private suspend fun engine(name: String, photos: List<Photo> = emptyList()): IrohP2PEngine {
        val home = File(dir, name).apply { mkdirs() }
        // Each engine gets its own supervised IO scope, so a failing child coroutine does not
        // cancel the engine's other work.
        val e = IrohP2PEngine(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            identityFile = File(home, "identity.key"),
        )
        engines += e
        // start takes a supplier that reads e.myNodeId, which exists only after construction, so
        // the served profile carries the engine's own id and the given photos.
        e.start { Profile(nodeId = e.myNodeId, displayName = name, photos = photos) }
        return e
    }

    /** Two started engines that know each other's direct addresses, as an announce would tell. */
    private suspend fun pair(): Pair<IrohP2PEngine, IrohP2PEngine> {
        val a = engine("a")
        val b = engine("b")
        // Only the second part of myAddresses() is passed, with null as the middle argument;
        // afterwards each side holds the other's direct addresses.
        a.rememberAddresses(b.myNodeId, null, b.myAddresses().second)
        b.rememberAddresses(a.myNodeId, null, a.myAddresses().second)
        return a to b
    }

    private fun announce(node: String) = Announce(nodeId = node, displayName = "x", loc = CoarseLocation("u2ed"))

    private fun chat(id: String, from: String) = ChatMsg(publicUuid = id, from = from, text = "ahoj $id", kind = "text", ts = 1L)

    @Test
    fun twoEnginesGreetChatAndFetch() = runBlocking {
        withTimeout(60_000) {
            val (a, b) = pair()
            assertEquals(64, a.myNodeId.length)
            // Each learns the other's id through a Hello.
            val helloAtB = async(start = CoroutineStart.UNDISPATCHED) { b.events.filterIsInstance<PeerEvent.Hello>().first() }
            val helloAtA = async(start = CoroutineStart.UNDISPATCHED) { a.events.filterIsInstance<PeerEvent.Hello>().first() }
            a.openCallSignal(b.myNodeId).send(Hello(announce(a.myNodeId)))
            b.openCallSignal(a.myNodeId).send(Hello(announce(b.myNodeId)))
            assertEquals(a.myNodeId, helloAtB.await().announce.nodeId)
            assertEquals(b.myNodeId, helloAtA.await().announce.nodeId)

            // A chat message arrives as a peer event with the right sender; sendChat returns once acked.
            val chatAtB = async(start = CoroutineStart.UNDISPATCHED) { b.events.filterIsInstance<PeerEvent.Chat>().first() }
            var sent = false
            // sent is flipped only by this callback; asserting it after the receive checks that
            // the callback ran.
            a.sendChat(b.myNodeId, chat("m1", a.myNodeId)) { sent = true }
            val got = chatAtB.await()
            assertEquals(a.myNodeId, got.from)
            assertEquals("ahoj m1", got.msg.text)
            assertEquals(true, sent)

            // A request the engine serves: b answers with the profile it was started with.
            assertEquals("b", a.fetchProfile(b.myNodeId)?.displayName)
        }
    }

    @Test
    fun forgedSendersAreDropped() = runBlocking {
        withTimeout(60_000) {
            val (a, b) = pair()
            // stranger is a real started engine, so its id is well-formed, yet it is not the
            // identity of the connection that a's frames arrive on.
            val stranger = engine("c").myNodeId
            val helloAtB = async(start = CoroutineStart.UNDISPATCHED) { b.events.filterIsInstance<PeerEvent.Hello>().first() }
            val chatAtB = async(start = CoroutineStart.UNDISPATCHED) { b.events.filterIsInstance<PeerEvent.Chat>().first() }
            // One stream, read in order: each forged frame comes before the honest one.
            val ch = a.openCallSignal(b.myNodeId)
            ch.send(Hello(announce(stranger)))
            ch.send(Chat(chat("forged", stranger)))
            ch.send(Hello(announce(a.myNodeId)))
            ch.send(Chat(chat("honest", a.myNodeId)))
            // Frames arrive in order, so when the first Hello and first Chat b emits are a's own,
            // both forged frames were dropped rather than merely delayed.
            assertEquals(a.myNodeId, helloAtB.await().announce.nodeId)
            val got = chatAtB.await()
            assertEquals("honest", got.msg.publicUuid)
            assertEquals(a.myNodeId, got.from)
        }
    }

    @Test
    fun relayedPublicPostsNeedTheirAuthorsSignature() = runBlocking {
        withTimeout(60_000) {
            val (a, b) = pair()
            val author = engine("c")
            // c signs its own public post, and b checks that signature directly first, so the
            // later drops cannot be put down to a bad signature.
            val post = author.signMsg(chat("post", author.myNodeId).copy(kind = "public"))
            assertTrue(b.verifyMsgSig(post))
            val chatAtB = async(start = CoroutineStart.UNDISPATCHED) { b.events.filterIsInstance<PeerEvent.Chat>().first() }
            // a relays c's post: an altered copy and an unsigned copy are dropped, the signed one passes.
            val ch = a.openCallSignal(b.myNodeId)
            // Changing text after signing gives the altered copy; sig = null gives the unsigned
            // one.
            ch.send(Chat(post.copy(text = "changed")))
            ch.send(Chat(post.copy(sig = null)))
            ch.send(Chat(post))
            val got = chatAtB.await()
            // The event's sender is the relay a, while the message still names its author c; both
            // are checked.
            assertEquals(a.myNodeId, got.from)
            assertEquals(author.myNodeId, got.msg.from)
            assertEquals("ahoj post", got.msg.text)
        }
    }

    @Test
    fun announcesVerifyOnlyAsSigned() = runBlocking {
        val (a, b) = pair()
        val signed = a.signAnnounce(announce(a.myNodeId))
        assertTrue(b.verifyAnnounce(signed))
        // A field changed after signing, here the display name, must fail verification, and so
        // must a missing sig.
        assertFalse(b.verifyAnnounce(signed.copy(displayName = "someone else")))
        assertFalse(b.verifyAnnounce(signed.copy(sig = null)))
    }

    @Test
    fun aTipLockedPeerGetsNoFullPhoto() = runBlocking {
        withTimeout(60_000) {
            // A real 64×48 PNG, so the bytes b serves can be compared against the original.
            val png = java.io.ByteArrayOutputStream().also {
                javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
            }.toByteArray()
            val a = engine("a")
            val b = engine("b", photos = listOf(Photo("p1", png)))
            a.rememberAddresses(b.myNodeId, null, b.myAddresses().second)
            // The lock covers only a's id and is set after the addresses are known and before the
            // fetch.
            TipGate.locked = { it == a.myNodeId }
            val seen = a.fetchProfile(b.myNodeId)!!
            // No photo a receives may carry the original bytes, and each must have the id p1-tip;
            // all on an empty list is true, so these checks also pass if no photo comes back.
            assertTrue(seen.photos.none { it.bytes.contentEquals(png) })
            assertTrue(seen.photos.all { it.id == "p1-tip" })
        }
    }
}
