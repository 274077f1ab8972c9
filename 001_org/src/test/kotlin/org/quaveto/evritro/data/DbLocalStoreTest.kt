/*
 * Before each test a fresh temporary directory is set as the evritro.dataDir property, and every
 * DbLocalStore created after that opens evritro.db inside it. The property is restored and the
 * directory deleted after each test. Tests write through the store's suspend API and read back,
 * sometimes through a second store or a raw EvritroDb driver on the same file. This checks
 * persistence, soft deletes, ordering, caches, the event outbox, backup import and profile
 * switching.
 */
package org.quaveto.evritro.data

import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.CoarseLocation
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.db.EvritroDb
import org.quaveto.evritro.db.createEvritroDriver
import org.quaveto.evritro.provider.EventDir
import org.quaveto.evritro.provider.EventOutbox
import org.quaveto.evritro.provider.EventResult
import org.quaveto.evritro.provider.EventPriority
import org.quaveto.evritro.provider.QueuedEvent

/** DbLocalStore over a real SQLite file in a temporary data dir. */
class DbLocalStoreTest {
    private lateinit var dataDir: File
    /**
     * This is null when the property was unset, which restoreDataDir turns back into a clear
     * rather than a set.
     */
    private var previousDataDir: String? = null

    @BeforeTest
    fun pointDataDirAtTemp() {
        dataDir = Files.createTempDirectory("evritro-db").toFile()
        previousDataDir = System.getProperty("evritro.dataDir")
        System.setProperty("evritro.dataDir", dataDir.absolutePath)
    }

    @AfterTest
    fun restoreDataDir() {
        previousDataDir?.let { System.setProperty("evritro.dataDir", it) } ?: System.clearProperty("evritro.dataDir")
        dataDir.deleteRecursively()
    }

    /**
     * Only id, sender, text and timestamp are set. Every other ChatMsg field keeps its default.
     */
    private fun msg(id: String, from: String, text: String, ts: Long) =
        ChatMsg(publicUuid = id, from = from, text = text, ts = ts)

    @Test
    fun whatTheJobsStoreIsReadBackAndSurvivesReopening() = runTest {
        val store = DbLocalStore()
        // A fresh store starts on the root profile slot, and the raw queries below are keyed by
        // this pid.
        assertEquals("root", store.pid)

        store.appendMessage("alice", msg("m1", "alice", "hello", 1_000L))
        store.cacheProfile(Profile(nodeId = "alice", displayName = "Alice", age = 30, linkedIds = listOf("a2")))
        store.upsertPeer(Announce(nodeId = "alice", displayName = "Alice", loc = CoarseLocation("u2ed"), ts = 5L))
        store.putValue("my_name", "Bob")
        store.favorite("alice")
        store.ban("mallory")
        // The prefs are saved chat first but read back ordered by ord, so map with ord 0 comes
        // first.
        store.saveTabPrefs(listOf(TabPref("chat", hidden = false, ord = 1), TabPref("map", hidden = true, ord = 0)))

        suspend fun check(s: DbLocalStore) {
            assertEquals(listOf("alice"), s.conversations())
            val m = s.messages("alice").single()
            assertEquals(listOf("m1", "alice", "hello", 1_000L), listOf(m.publicUuid, m.from, m.text, m.ts))
            val p = assertNotNull(s.cachedProfile("alice"))
            assertEquals(listOf("Alice", 30, listOf("a2")), listOf(p.displayName, p.age, p.linkedIds))
            assertEquals("u2ed", s.peer("alice")?.loc?.geohash)
            assertEquals(listOf("alice"), s.peers().map { it.nodeId })
            assertEquals("Bob", s.getValue("my_name"))
            assertEquals(setOf("alice"), s.favoriteIds())
            assertEquals(setOf("mallory"), s.bannedIds())
            assertEquals(listOf(TabPref("map", true, 0), TabPref("chat", false, 1)), s.tabPrefs())
        }
        check(store)
        // A new store over the same data dir reads the same file again.
        check(DbLocalStore())
        // So does a driver of its own over the file.
        val raw = EvritroDb(createEvritroDriver(File(dataDir, "evritro.db").absolutePath, null))
        // Reading the kv and message rows for pid root straight from the SQL layer proves the
        // store wrote to evritro.db under the data dir.
        assertEquals("Bob", raw.evritroQueries.getKv("root", "my_name").executeAsOne())
        assertEquals(listOf("m1"), raw.evritroQueries.messagesFor("root", "alice").executeAsList().map { it.public_uuid })
    }

    @Test
    fun unfavouriteUnbanAndABlankValueUndoTheirWrites() = runTest {
        val store = DbLocalStore()
        store.favorite("a"); store.favorite("b"); store.unfavorite("a")
        store.ban("x"); store.unban("x")
        // Putting an empty value removes the key, so getValue gives null afterwards.
        store.putValue("k", "v"); store.putValue("k", "")
        assertEquals(setOf("b"), store.favoriteIds())
        assertEquals(emptySet(), store.bannedIds())
        assertNull(store.getValue("k"))
    }

    @Test
    fun softDeleteHidesAMessageButKeepsItsRowUntilUndeleted() = runTest {
        val store = DbLocalStore()
        store.appendMessage("bob", msg("m1", "bob", "one", 1L))
        store.appendMessage("bob", msg("m2", "bob", "two", 2L))
        store.softDeleteMessage("bob", "m1")
        assertEquals(listOf("m2"), store.messages("bob").map { it.publicUuid })
        // messagesMeta still lists the soft-deleted row, flagged deleted, while messages hides it.
        assertEquals(listOf(true, false), store.messagesMeta("bob").map { it.deleted })
        store.undeleteMessage("bob", "m1")
        assertEquals(listOf("m1", "m2"), store.messages("bob").map { it.publicUuid })
    }

    @Test
    fun replacingAMessageKeepsItsPlaceInTheChat() = runTest {
        val store = DbLocalStore()
        store.appendMessage("bob", msg("m1", "bob", "first", 1L))
        val placed = store.messagesMeta("bob").single()
        // The pause lets the clock move on, so a replace that restamped localTs or sortTs with the
        // current time would fail the checks below.
        Thread.sleep(5)
        store.replaceMessage("bob", placed.copy(text = "edited"))
        val again = store.messagesMeta("bob").single()
        assertEquals("edited", again.text)
        assertEquals(placed.localTs, again.localTs)
        assertEquals(placed.sortTs, again.sortTs)
    }

    @Test
    fun aChatPageIsTheNewestMessagesBeforeTheCutoffOldestFirst() = runTest {
        val store = DbLocalStore()
        // Our own messages are placed by arrival time, so each gets a later millisecond.
        for (i in 1..5) { store.appendMessage("bob", msg("m$i", "me", "t$i", i.toLong())); Thread.sleep(3) }
        val all = store.messagesMeta("bob")
        // The cutoff itself is excluded. With a limit of 2, the newest two before m4 are m3 and
        // m2, returned oldest first.
        val cutoff = all.first { it.publicUuid == "m4" }.sortTs
        assertEquals(listOf("m2", "m3"), store.messagesForChatPage("bob", cutoff, 2).map { it.publicUuid })
    }

    @Test
    fun recachingAPeersProfileKeepsItsDeletedMarkButOurOwnIsRestored() = runTest {
        val store = DbLocalStore()
        store.cacheProfile(Profile(nodeId = "carol", displayName = "Carol"))
        store.markProfileDeleted("carol")
        store.cacheProfile(Profile(nodeId = "carol", displayName = "Carol 2"))
        // Caching another peer's profile again does not clear its deleted mark.
        assertEquals(true, store.cachedProfile("carol")?.deleted)

        store.cacheProfile(Profile(nodeId = "me", displayName = "Me"))
        store.markProfileDeleted("me")
        // The profile under me behaves differently: once marked deleted it reads back as null, and
        // caching it again brings it back.
        assertNull(store.cachedProfile("me"))
        store.cacheProfile(Profile(nodeId = "me", displayName = "Me"))
        assertEquals("Me", store.cachedProfile("me")?.displayName)
    }

    @Test
    fun enqueuedEventsGetTheirRowIdAndComeOutByPriority() = runTest {
        val store = DbLocalStore()
        val first = store.enqueueEvent(QueuedEvent(dir = EventDir.OUT, type = EventPriority.WALL_ITEM, kind = "wall", ts = 1L))
        val second = store.enqueueEvent(QueuedEvent(dir = EventDir.OUT, type = EventPriority.ONLINE, kind = "presence", ts = 2L))
        // Row ids are positive and grow with each insert.
        assertTrue(second > first && first > 0L)
        // The ONLINE event was enqueued second but comes out first, so priority outranks insertion
        // order.
        assertEquals(listOf(second, first), store.pendingEvents(EventDir.OUT, 10).map { it.id })
        // Marking it done takes it out of the pending list and leaves only the wall event.
        store.markEventDone(second, "ok", 3L)
        assertEquals(listOf(first), store.pendingEvents(EventDir.OUT, 10).map { it.id })
    }

    @Test
    fun eventsWaitingOutABackoffLeaveRoomForNewerDueOnes() = runBlocking {
        val store = DbLocalStore()
        val delivered = CompletableDeferred<String?>()
        // The clock stands still, so an event sent back for a retry stays in its backoff.
        val outbox = EventOutbox(store, now = { 0L }) { e ->
            if (e.peer == "offline") EventResult.retry("unreachable") else EventResult.done().also { delivered.complete(e.peer) }
        }
        // Sixty-four events that always fail are queued ahead of the one that succeeds. The test
        // passes only if the outbox gets past them to the online event while they sit in backoff.
        repeat(64) { outbox.enqueue(EventPriority.WALL_ITEM, "wall", peer = "offline") }
        outbox.enqueue(EventPriority.WALL_ITEM, "wall", peer = "online")
        outbox.start(this)
        try {
            assertEquals("online", withTimeout(15_000) { delivered.await() })
        } finally {
            // stop runs even when the wait fails. A loop started in this scope would otherwise
            // keep runBlocking from returning.
            outbox.stop()
        }
    }

    @Test
    fun theBackupDumpImportsIntoAnotherStore() = runTest {
        val source = DbLocalStore()
        // The quotes in the text check that the dump escapes them and the import reads them back
        // unchanged.
        source.appendMessage("dave", msg("m1", "dave", "hi \"there\"", 7L))
        source.favorite("dave")
        source.putValue("created_at", "200")
        // The dump is a set of name and content pairs, each of which is fed to importLegacyFile
        // below.
        val dump = source.dumpAsLegacyFiles()

        val otherDir = Files.createTempDirectory("evritro-db2").toFile()
        try {
            // Changing the property before creating target gives it a second, empty database.
            // restoreDataDir later resets the property.
            System.setProperty("evritro.dataDir", otherDir.absolutePath)
            val target = DbLocalStore()
            target.putValue("created_at", "100")
            dump.forEach { (name, content) -> target.importLegacyFile(name, content) }
            assertEquals(listOf("dave"), target.conversations())
            assertEquals("hi \"there\"", target.messages("dave").single().text)
            assertEquals(setOf("dave"), target.favoriteIds())
            // The earlier creation time wins the merge.
            assertEquals("100", target.getValue("created_at"))
        } finally {
            otherDir.deleteRecursively()
        }
    }

    @Test
    fun theTimelineCacheKeepsPublicAndPrivateApartAndTrimsTheOldest() = runTest {
        val store = DbLocalStore()
        store.cacheTimelinePosts("erin", false, listOf(msg("p1", "erin", "a", 1L), msg("p2", "erin", "b", 2L)))
        store.cacheTimelinePosts("erin", true, listOf(msg("s1", "erin", "c", 3L)))
        // Each cache returns newest first, and the private flag keeps s1 out of the public list.
        assertEquals(listOf("p2", "p1"), store.cachedTimeline("erin", false, 10).map { it.publicUuid })
        assertEquals(listOf("s1" to 3L), store.cachedTimelineIds("erin", true))
        store.trimTimelineCache(2)
        // Trimming to 2 of the three cached posts drops the oldest one, p1.
        assertEquals(listOf("p2"), store.cachedTimeline("erin", false, 10).map { it.publicUuid })
    }

    @Test
    fun resourceUsageGivesTheNewestDaysOldestFirstWithTheirKinds() = runTest {
        val store = DbLocalStore()
        for (d in 1..3) store.saveResourceUsageDay(DailyResourceUsage("2026-01-0$d", rxBytesTotal = d.toLong(),
            packetKindBytes = mapOf("chat" to d * 10L)))
        val days = store.resourceUsage(2)
        // Asking for 2 days returns the newest two, ordered oldest first. The third day's chat
        // bytes are 3 times 10, giving 30.
        assertEquals(listOf("2026-01-02", "2026-01-03"), days.map { it.date })
        assertEquals(mapOf("chat" to 30L), days.last().packetKindBytes)
        // Pruning at the third day's key removes the earlier days and keeps that day.
        store.pruneResourceUsage("2026-01-03")
        assertEquals(listOf("2026-01-03"), store.resourceUsage(5).map { it.date })
    }

    @Test
    fun switchingToAParkedProfileMakesItTheActiveSlot() = runTest {
        val root = DbLocalStore()
        root.cacheProfile(Profile(nodeId = "me", displayName = "Me", pubKey = "K1"))
        // newProfileForImport opens another store slot. A profile cached into it is listed as
        // parked, keyed by its pubKey.
        val other = assertNotNull(root.newProfileForImport()) as DbLocalStore
        other.cacheProfile(Profile(nodeId = "me", displayName = "Other", pubKey = "K2"))
        assertEquals(listOf("K2" to "Other"), root.parkedProfiles().map { it.key to it.name })
        // Switching to the profile in use is refused.
        assertEquals(false, root.switchToParked("K1", "K1", "", "Me", null))

        // Switching to K2 from the current K1 succeeds, and a store opened afterwards on the same
        // data dir runs on the other slot's pid.
        assertTrue(root.switchToParked("K2", "K1", "", "Me", null))
        val next = DbLocalStore()
        assertEquals(other.pid, next.pid)
        // The switch leaves a one-time claim: the first consume returns true and the second
        // returns false.
        assertTrue(next.consumeSwitchClaim())
        assertEquals(false, next.consumeSwitchClaim())
        // After the switch, the former root slot is the one listed as parked.
        assertEquals(listOf("root"), next.parkedProfiles().map { it.pid })
    }
}
