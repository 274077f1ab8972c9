/*
 * Keeps one profile slot's messages, profiles, peers, events, assembled content, key-value pairs
 * and usage stats in a shared SQLDelight database, and keeps media bytes in per-slot directories.
 * A process-wide driver cache and a lazily built shared store make callers work through the same
 * driver and store; reopenLocalStore forces a new store over the same drivers. Construction runs
 * in a fixed order: back up the database file on a version change, open the driver, resolve the
 * active slot, build the table helpers, and, for the root slot, pull legacy JSON files and older
 * per-slot databases into the tables. Every suspend call runs its helper on the IO dispatcher.
 * Parking, switching and activating profiles work on rows of the slot table, while
 * dumpAsLegacyFiles, importLegacyFile, diskFilesForBackup and fileTarget convert between the
 * tables, the disk and a flat file-name layout.
 */
package org.quaveto.evritro.data

import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.db.SqlDriver
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.ParkedProfile
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.isDbFile
import org.quaveto.evritro.db.EvritroDb
import org.quaveto.evritro.db.createEvritroDriver
import org.quaveto.evritro.provider.AssembledContent
import org.quaveto.evritro.provider.EventDir
import org.quaveto.evritro.provider.QueuedEvent

/**
 * Backup set count; backupDbOnVersionChange keeps the same number through its own drop(5), so
 * change both together.
 */
private const val DB_BACKUPS_KEPT = 5

/**
 * Drivers keyed by absolute database path, so every store built on the same file shares one
 * driver; openDriver only adds entries, and reopenLocalStore leaves this map alone.
 */
private val openDrivers = HashMap<String, SqlDriver>()

/**
 * Locking on the map makes check-and-create one step, so two threads opening the same path at once
 * get the same driver.
 */
internal fun openDriver(file: File): SqlDriver = synchronized(openDrivers) {
    openDrivers.getOrPut(file.absolutePath) { createEvritroDriver(file.absolutePath, dbDriverContext()) }
}

/**
 * Guards sharedStore for both the lazy read below and reopenLocalStore.
 */
private val sharedStoreLock = Any()
private var sharedStore: DbLocalStore? = null

/**
 * Built on first read under the lock, so concurrent first reads construct a single store; the
 * constructor's backup and migrations run on whichever thread reads first.
 */
val sharedDbStore: DbLocalStore get() = synchronized(sharedStoreLock) {
    sharedStore ?: DbLocalStore().also { sharedStore = it }
}

/**
 * Hands out the shared instance, so callers see the same store until reopenLocalStore clears it.
 */
fun createLocalStore(): LocalStore = sharedDbStore

/**
 * Drops only the cached store, so the next sharedDbStore read builds a fresh one while drivers stay
 * cached.
 */
fun reopenLocalStore() = synchronized(sharedStoreLock) { sharedStore = null }

/**
 * Prefix for the log lines of the slot methods below.
 */
internal const val TAG = "profile"

/**
 * A pidOverride binds the store to that slot instead of the active one, as newProfileForImport
 * does; otherwise pid is read from the slot table once at construction and does not follow later
 * switches.
 */
class DbLocalStore(pidOverride: String? = null) : LocalStore {

    /**
     * Lenient JSON used for legacy chat and profile files in both directions.
     */
    private val json = Json { jsonBuilderConfig() }

    /** Kořenový adresář profilů (viz [ProfileDirs]). */
    val dir: File = ProfileDirs.root()

    /**
     * Declared before the init below so the version backup can copy this file.
     */
    private val dbFile = legacyDbFile()

    /**
     * Kotlin runs initializers in declaration order, so the backup copies the database before this
     * store opens its driver; keep this block above the driver line.
     */
    init { backupDbOnVersionChange() }
    private val driver = openDriver(dbFile)

    /** Všechny queries jdou přes [db].evritroQueries. */
    val db: EvritroDb = EvritroDb(driver)

    /**
     * Resolved after db exists because resolveActivePid queries it; that call may also insert the
     * root slot row.
     */
    val pid: String = pidOverride ?: resolveActivePid()
    override val profileId: String get() = pid

    /**
     * Both directories derive from the final pid, so they must stay declared after it.
     */
    val mediaRoot: File = ProfileDirs.mediaRoot(pid)
    val keysDir: File = ProfileDirs.keysDir(pid)

    // Mimo root slot se jako sdílené médium použije adresář root slotu.
    private val files = FileMediaFiles(
        root = mediaRoot,
        fallback = ProfileDirs.mediaRoot("root").takeIf { pid != "root" },
        pid = pid
    ).also { it.cleanupTmp() }

    /**
     * The table helpers share the one db and are scoped to this store's pid; msgs and profiles
     * also read and write media through files.
     */
    private val msgs = SqlMsgs(pid, db, files)
    val profiles = SqlProfiles(pid, db, files)
    private val timelineCache = SqlTimelineCache(pid, db)
    private val peerTable = SqlPeers(pid, db)
    private val events = SqlEvents(pid, db)
    private val contentTable = SqlContent(pid, db)

    /**
     * Filter for the top-level data-directory files that diskFilesForBackup adds for the root
     * slot.
     */
    private val diskFileCheck: (File) -> Boolean = { it.isFile }

    // Zkopíruje zprávy jedné konverzace do nového profilu, smazané zprávy označí jako smazané a počítá je.
    private val copySlotMsg: (SqlMsgs, String, SqlMsgs, DbLocalStore, String, Ref.IntRef, TransactionWithoutReturn) -> Unit =
        { srcMsgs, peer, dstMsgs, store, newPid, copied, transaction ->
            srcMsgs.all(peer, withBytes = false).forEach { m ->
                dstMsgs.save(peer, m)
                // Saving first gives deleteMsg a row under the new pid to act on, matched by the
                // message's publicUuid.
                if (m.deleted) store.db.evritroQueries.deleteMsg(newPid, peer, m.publicUuid)
                // The count includes deleted messages; migrateLegacySlotDir prints the total.
                copied.element += 1
            }
        }

    /**
     * Filter for files found while walking the root data directory's other subdirectories in
     * diskFilesForBackup.
     */
    private val diskFileCheckNested: (File) -> Boolean = { it.isFile }
    /**
     * Copies a legacy slot's conversation list, cached profiles, key-value pairs, favourites and
     * bans from the source database, read under root, into newPid within the caller's transaction.
     * The two closing putKv calls store blank slot_parked_at and switch_claim under newPid, and
     * getValue reads blank values as absent.
     */
    private val migrateSlotContents:
        (convos: List<String>, srcProfiles: SqlProfiles, src: EvritroDb, root: String,
         store: DbLocalStore, newPid: String, dstProfiles: SqlProfiles, transaction: TransactionWithoutReturn) -> Unit =
        { convos, srcProfiles, src, root, store, newPid, dstProfiles, transaction ->

                // konverzace, uzly, KV
                convos.forEach { peer -> store.db.evritroQueries.addConvo(newPid, peer) }
                srcProfiles.nodes().forEach { node -> srcProfiles.load(node, false)?.let { dstProfiles.save(it) } }
                src.evritroQueries.allKv(root).executeAsList()
                    .forEach { kv -> store.db.evritroQueries.putKv(newPid, kv.k, kv.v) }
                src.evritroQueries.favs(root).executeAsList().forEach { f -> store.db.evritroQueries.addFav(newPid, f) }
                src.evritroQueries.bans(root).executeAsList().forEach { b -> store.db.evritroQueries.addBan(newPid, b) }
                store.db.evritroQueries.putKv(newPid, "slot_parked_at", "")
                store.db.evritroQueries.putKv(newPid, "switch_claim", "")
            }

    /**
     * Runs after every property above is set, since it uses msgs and profiles. Only the root slot
     * pulls in legacy data: JSON files into an empty database, then LegacyJsonImport, then older
     * per-slot databases.
     */
    init {
        if (pid == "root") {
            migrateLegacyJsonFiles()
            LegacyJsonImport(pid, db, msgs, profiles).runOnce()
            // runCatching keeps a failure here from aborting construction; the per-slot work runs
            // on a background thread and logs its own errors.
            runCatching { migrateLegacySlotDirs() }.onFailure {
                println("profile: přenos starých slotů do DB selhal: $it")
            }
        }
    }

    //
    // ===== ACTIVE SLOT HELPERS =============================
    //
    private fun resolveActivePid(): String {
        // The root slot row is ensured first; with no active slot the store falls back to root.
        ensureRootSlot()
        return db.evritroQueries.activeSlot().executeAsOneOrNull()?.pid ?: "root"
    }

    /**
     * Inserts the root slot only when its row is missing, taking name and key from root's cached
     * me profile or blanks. It becomes active only when no other slot is: on an empty slot table
     * root gets active 1, but if another slot already holds the flag root gets 0.
     */
    private fun ensureRootSlot() {
        val existing = db.evritroQueries.slotByPid("root").executeAsOneOrNull()
        if (existing != null) return
        val me = db.evritroQueries.profileFor("root", "me").executeAsOneOrNull()
        val anyActive = db.evritroQueries.activeSlot().executeAsOneOrNull() != null
        db.evritroQueries.upsertSlot(
            pid = "root",
            name = me?.display_name ?: "",
            key = me?.pub_key ?: "",
            created = 0L,
            parked_at = 0L,
            active = if (anyActive) 0L else 1L
        )
    }

    /**
     * replaceMessage saves through the same msgs.save but leaves the conversation list untouched.
     */
    override suspend fun appendMessage(peer: String, msg: ChatMsg) {
        withContext(Dispatchers.IO) {
            msgs.save(peer, msg)
            // Peer, kterému se píše, se zapíše i do seznamu konverzací.
            db.evritroQueries.addConvo(pid, peer)
        }
    }

    /**
     * Loads message bytes and hides soft-deleted rows; messagesMeta below keeps deleted rows and
     * skips bytes.
     */
    override suspend fun messages(peer: String) = withContext(Dispatchers.IO) {
        msgs.all(peer, withBytes = true).filter { !it.deleted }
    }

    override suspend fun messagesMeta(peer: String) = withContext(Dispatchers.IO) {
        msgs.all(peer, withBytes = false)
    }

    override suspend fun wallMessagesMeta(peer: String, since: Long) = withContext(Dispatchers.IO) {
        msgs.wall(peer, since)
    }

    /**
     * Chat view list: no message bytes, no video bytes, soft-deleted rows removed.
     */
    override suspend fun messagesForChat(peer: String) = withContext(Dispatchers.IO) {
        msgs.all(peer, withBytes = false, videoBytes = false).filter { !it.deleted }
    }

    override suspend fun messagesForChatPage(peer: String, beforeSortTs: Long, limit: Int) =
        withContext(Dispatchers.IO) { msgs.page(peer, beforeSortTs, limit) }

    override suspend fun videoThumbs(peer: String, mediaId: String) =
        withContext(Dispatchers.IO) { msgs.videoThumbs(peer, mediaId) }

    /**
     * Unlike messageIdsFrom, returns whole messages loaded with bytes.
     */
    override suspend fun messagesFrom(peer: String, author: String) = withContext(Dispatchers.IO) {
        msgs.fromAuthor(peer, author, true)
    }

    override suspend fun messageIdsFrom(
        peer: String,
        author: String,
    ): List<Pair<String, Long>> = withContext(Dispatchers.IO) { msgs.idsFromAuthor(peer, author) }

    override suspend fun messageIdTs(peer: String): List<Pair<String, Long>> =
        withContext(Dispatchers.IO) { msgs.idTs(peer) }

    /**
     * Metadata only; message() further down passes true to load bytes.
     */
    override suspend fun messageMeta(
        peer: String,
        msgId: String,
    ): ChatMsg? = withContext(Dispatchers.IO) { msgs.one(peer, msgId, false) }

    override suspend fun receivedAlbumRows(myNodeId: String): List<ReceivedAlbumRow> =
        withContext(Dispatchers.IO) { msgs.receivedAlbums(myNodeId) }

    override suspend fun cachedTimeline(
        author: String,
        onlyPrivate: Boolean,
        limit: Int,
    ): List<ChatMsg> = withContext(Dispatchers.IO) { timelineCache.timeline(author, onlyPrivate, limit) }

    override suspend fun cachedTimelineIds(
        author: String,
        onlyPrivate: Boolean,
    ): List<Pair<String, Long>> = withContext(Dispatchers.IO) { timelineCache.ids(author, onlyPrivate) }

    override suspend fun cacheTimelinePosts(
        author: String,
        onlyPrivate: Boolean,
        posts: List<ChatMsg>,
    ) = withContext(Dispatchers.IO) { timelineCache.save(author, onlyPrivate, posts) }

    override suspend fun deleteCachedPosts(
        author: String,
        ids: Collection<String>,
    ) = withContext(Dispatchers.IO) { timelineCache.delete(author, ids) }

    override suspend fun deleteCachedAuthor(author: String) {
        withContext(Dispatchers.IO) { timelineCache.deleteAuthor(author) }
    }

    override suspend fun trimTimelineCache(maxRows: Int) {
        withContext(Dispatchers.IO) { timelineCache.trimTo(maxRows) }
    }

    /**
     * Reads the bytes stored for mediaId under the chat owner of peer.
     */
    override suspend fun media(
        peer: String,
        mediaId: String,
    ): ByteArray? =
        withContext(Dispatchers.IO) {
            files.read(MediaOwner.chat(peer), mediaId)
        }

    override suspend fun message(peer: String, msgId: String): ChatMsg? =
        withContext(Dispatchers.IO) {
            msgs.one(peer, msgId, true)
        }

    override suspend fun deleteMessage(peer: String, msgId: String) {
        withContext(Dispatchers.IO) { msgs.delete(peer, msgId) }
    }

    /**
     * The soft variants go through markDeleted and softDeleteConversation; messages() and
     * messagesForChat filter the deleted flag out, and undeleteMessage reverses a single message.
     */
    override suspend fun softDeleteMessage(peer: String, msgId: String) {
        withContext(Dispatchers.IO) { msgs.markDeleted(peer, msgId) }
    }

    override suspend fun replaceMessage(peer: String, msg: ChatMsg) {
        withContext(Dispatchers.IO) { msgs.save(peer, msg) }
    }

    override suspend fun deleteConversation(peer: String) {
        withContext(Dispatchers.IO) { msgs.deleteConversation(peer) }
    }

    override suspend fun softDeleteConversation(peer: String) {
        withContext(Dispatchers.IO) { msgs.softDeleteConversation(peer) }
    }

    override suspend fun undeleteMessage(peer: String, msgId: String) {
        withContext(Dispatchers.IO) { msgs.undelete(peer, msgId) }
    }

    /**
     * Returns the stored conversation list, not every peer that has messages; dumpAsLegacyFiles
     * adds msgPeers for that reason.
     */
    override suspend fun conversations(): List<String> = withContext(Dispatchers.IO) {
        db.evritroQueries.convos(pid).executeAsList()
    }

    override suspend fun ban(node: String) {
        withContext(Dispatchers.IO) { db.evritroQueries.addBan(pid, node) }
    }

    override suspend fun unban(node: String) {
        withContext(Dispatchers.IO) { db.evritroQueries.removeBan(pid, node) }
    }

    override suspend fun bannedIds(): Set<String> = withContext(Dispatchers.IO) {
        db.evritroQueries.bans(pid).executeAsList().toSet()
    }

    override suspend fun putValue(key: String, value: String) {
        withContext(Dispatchers.IO) { db.evritroQueries.putKv(pid, key, value) }
    }

    /**
     * Blank values read as null, so storing an empty string clears a key for this call; kvRaw
     * returns the stored text unchanged.
     */
    override suspend fun getValue(key: String): String? = withContext(Dispatchers.IO) {
        db.evritroQueries.getKv(pid, key).executeAsOneOrNull()
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * One usageKinds query runs per day row to fill packetKindBytes, and the result is sorted
     * ascending by the date string; dnu goes to usageDays as a Long.
     */
    override suspend fun resourceUsage(dnu: Int): List<DailyResourceUsage> = withContext(Dispatchers.IO) {
        db.evritroQueries.usageDays(pid, dnu.toLong()).executeAsList().map { r ->
            DailyResourceUsage(
                date = r.date,
                cpuMinPercent = r.cpu_min,
                cpuMaxPercent = r.cpu_max,
                cpuSumPercent = r.cpu_sum,
                cpuSamples = r.cpu_samples.toInt(),
                batteryMinPercent = r.battery_min?.toInt(),
                batteryMaxPercent = r.battery_max?.toInt(),
                batteryDrainedPercent = r.battery_drained.toInt(),
                rxBytesTotal = r.rx_bytes,
                txBytesTotal = r.tx_bytes,
                packetKindBytes = db.evritroQueries.usageKinds(pid, r.date).executeAsList()
                    .associate { it.kind to it.bytes },
                foregroundMs = r.foreground_ms,
                backgroundMs = r.background_ms,
                notifiedThresholdMb = r.notified_threshold_mb
            )
        }.sortedBy { it.date }
    }

    /**
     * The day row and per-kind rows commit in one transaction; kinds missing from packetKindBytes
     * keep whatever rows they already have, since nothing here deletes them.
     */
    override suspend fun saveResourceUsageDay(day: DailyResourceUsage) {
        withContext(Dispatchers.IO) {
            db.evritroQueries.transaction {
                db.evritroQueries.upsertUsageDay(
                    pid, day.date,
                    day.cpuMinPercent, day.cpuMaxPercent, day.cpuSumPercent,
                    day.cpuSamples.toLong(),
                    day.batteryMinPercent?.toLong(), day.batteryMaxPercent?.toLong(),
                    day.batteryDrainedPercent.toLong(),
                    day.rxBytesTotal, day.txBytesTotal,
                    day.foregroundMs, day.backgroundMs,
                    day.notifiedThresholdMb
                )
                day.packetKindBytes.forEach { (kind, bytes) ->
                    db.evritroQueries.upsertUsageKind(pid, day.date, kind, bytes)
                }
            }
        }
    }

    /**
     * Kind rows are pruned before day rows with the same predDatem bound, in one transaction, so a
     * failure leaves both tables as they were.
     */
    override suspend fun pruneResourceUsage(predDatem: String) {
        withContext(Dispatchers.IO) {
            db.evritroQueries.transaction {
                db.evritroQueries.pruneUsageKinds(pid, predDatem)
                db.evritroQueries.pruneUsageDays(pid, predDatem)
            }
        }
    }

    /**
     * The tab preference queries take no pid, so these rows are shared by every slot in the
     * database; hidden is stored as 0 or 1.
     */
    override suspend fun tabPrefs(): List<TabPref> = withContext(Dispatchers.IO) {
        db.evritroQueries.tabPrefs().executeAsList()
            .map { TabPref(name = it.name, hidden = it.hidden != 0L, ord = it.ord.toInt()) }
    }

    /**
     * Each preference is upserted in one transaction; names not in the list keep their stored
     * rows.
     */
    override suspend fun saveTabPrefs(prefs: List<TabPref>) {
        withContext(Dispatchers.IO) {
            db.evritroQueries.transaction {
                prefs.forEach { p ->
                    db.evritroQueries.upsertTabPref(p.name, if (p.hidden) 1L else 0L, p.ord.toLong())
                }
            }
        }
    }

    override suspend fun favorite(node: String) {
        withContext(Dispatchers.IO) {
            db.evritroQueries.addFav(pid, node)
        }
    }

    override suspend fun unfavorite(node: String) {
        withContext(Dispatchers.IO) {
            db.evritroQueries.removeFav(pid, node)
        }
    }

    override suspend fun favoriteIds(): Set<String> = withContext(Dispatchers.IO) {
        db.evritroQueries.favs(pid).executeAsList().toSet()
    }

    override suspend fun cacheProfile(profile: Profile) = withContext(Dispatchers.IO) {
        profiles.save(profile)
    }

    /**
     * A deleted me profile reads as absent, while other deleted profiles are still returned with
     * their deleted flag.
     */
    override suspend fun cachedProfile(node: String): Profile? = withContext(Dispatchers.IO) {
        profiles.load(node, true)?.let { p -> if (p.deleted && node == "me") null else p }
    }

    override suspend fun cachedProfileNodes(): List<String> = withContext(Dispatchers.IO) {
        profiles.nodes()
    }

    override suspend fun markProfileDeleted(node: String) = withContext(Dispatchers.IO) {
        profiles.delete(node)
    }
    override suspend fun restoreProfile(node: String) = withContext(Dispatchers.IO) {
        profiles.undelete(node)
    }

    override suspend fun latestIncomingTsByPeer(): Map<String, Long> = withContext(Dispatchers.IO) {
        msgs.latestIncomingByPeer()
    }

    override suspend fun upsertPeer(announce: Announce) = withContext(Dispatchers.IO) {
        peerTable.save(announce)
    }

    override suspend fun peer(node: String): Announce? = withContext(Dispatchers.IO) {
        peerTable.one(node)
    }

    override suspend fun peers(): List<Announce> = withContext(Dispatchers.IO) {
        peerTable.all()
    }

    override suspend fun peerIdTs(): Map<String, Long> = withContext(Dispatchers.IO) {
        peerTable.idTs()
    }

    override suspend fun deletePeer(node: String): Unit = withContext(Dispatchers.IO) { peerTable.delete(node) }

    /**
     * Event queue calls delegate to events; markEventDone and markEventFailed store the result
     * text and processing time they are given.
     */
    override suspend fun enqueueEvent(e: QueuedEvent) = withContext(Dispatchers.IO) { events.insert(e) }

    override suspend fun pendingEvents(dir: EventDir, limit: Int) = withContext(Dispatchers.IO) {
        events.pending(dir, limit)
    }

    override suspend fun markEventDone(id: Long, result: String?, processedTs: Long): Unit =
        withContext(Dispatchers.IO) { events.markDone(id, result, processedTs) }

    override suspend fun markEventFailed(id: Long, result: String?, processedTs: Long): Unit =
        withContext(Dispatchers.IO) { events.markFailed(id, result, processedTs) }

    override suspend fun bumpEventAttempts(id: Long): Unit = withContext(Dispatchers.IO) { events.bumpAttempts(id) }

    override suspend fun eventsFor(kind: String, payloadPrefix: String) = withContext(Dispatchers.IO) {
        events.byKindAndPrefix(kind, payloadPrefix)
    }

    override suspend fun trimProcessedEvents(maxRows: Int): Unit =
        withContext(Dispatchers.IO) { events.trimProcessed(maxRows) }

    override suspend fun eventByGid(gid: String) = withContext(Dispatchers.IO) { events.byGid(gid) }

    override suspend fun eventGidTs() = withContext(Dispatchers.IO) { events.gidTs() }

    override suspend fun pruneForeignEvents(cutoff: Long, me: String): Unit =
        withContext(Dispatchers.IO) { events.pruneForeign(cutoff, me) }
    override suspend fun pruneSupersededPresence(onlineType: String, offlineType: String): Unit =
        withContext(Dispatchers.IO) {
            events.pruneSupersededPresence(onlineType, offlineType)
        }

    /** Runs [block] on the IO dispatcher, as every store call does. */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /**
     * Content rows live in contentTable, while their assembled bytes go to files under the content
     * directory.
     */
    override suspend fun upsertContent(c: AssembledContent) = io { contentTable.upsert(c) }
    override suspend fun content(col: String, key: String) = io { contentTable.byKey(col, key) }
    override suspend fun contentOf(col: String) = io { contentTable.of(col) }
    override suspend fun incompleteContent() = io { contentTable.incomplete() }
    override suspend fun deleteContent(col: String, key: String) = io { contentTable.delete(col, key) }

    override suspend fun saveAssembledMedia(key: String, bytes: ByteArray) =
        io { files.write("content", key, bytes) }

    override suspend fun readAssembledMedia(key: String): ByteArray? =
        io { files.read("content", key) }

    /**
     * Each transfer part is a file in parts named by PartFiles from transfer and seq.
     */
    override suspend fun savePart(transfer: String, seq: Int, bytes: ByteArray) =
        io { files.write("parts", PartFiles.name(transfer, seq), bytes) }

    override suspend fun readPart(transfer: String, seq: Int): ByteArray? =
        io { files.read("parts", PartFiles.name(transfer, seq)) }

    override suspend fun deleteParts(transfer: String) = io {
        val prefix = PartFiles.prefix(transfer)
        // Lists the whole parts directory and deletes only names starting with this transfer's
        // prefix, so other transfers' parts stay.
        files.list("parts").filter { it.startsWith(prefix) }
            .forEach { files.delete("parts", it) }
    }

    // Peers without any timestamp are left out of the map.
    fun newestMessageTsByPeer(): Map<String, Long> =
        db.evritroQueries.newestMsgTs(pid).executeAsList()
            .mapNotNull { row -> row.ts?.let { row.peer to it } }
            .toMap()

    /**
     * Raw read that keeps blank values and runs on the caller's thread, unlike getValue.
     */
    fun kvRaw(key: String): String? = db.evritroQueries.getKv(pid, key).executeAsOneOrNull()

    /**
     * Message public ids grouped by peer; a peer with no messages has no entry.
     */
    fun msgIdsByPeer(): Map<String, List<String>> =
        db.evritroQueries.allMsgIds(pid).executeAsList()
            .groupBy({ it.peer }, { it.public_uuid })

    /**
     * Builds the legacy flat file set as a name-to-text map that importLegacyFile reads back. With
     * onlyIdsByPeer given, only the listed ids are dumped and unlisted peers get nothing;
     * otherwise a positive since from sinceByPeer limits a peer to newer messages and zero or
     * absent dumps all. For example sinceByPeer of a to 100 dumps a through msgs.since(a, 100) and
     * every other peer in full.
     */
    fun dumpAsLegacyFiles(
        sinceByPeer: Map<String, Long> = emptyMap(),
        onlyIdsByPeer: Map<String, Set<String>>? = null,
    ): Map<String, String> {
        val out = mutableMapOf<String, String>()
        val convos = db.evritroQueries.convos(pid).executeAsList().toMutableSet()
        // Peers with stored messages but no conversation entry are dumped too, and distinct gives
        // each peer one pass.
        val peers = convos + db.evritroQueries.msgPeers(pid).executeAsList()
        peers.distinct().forEach { peer ->
            val since = sinceByPeer[peer] ?: 0L
            val ms = if (onlyIdsByPeer != null) {
                val wanted = onlyIdsByPeer[peer] ?: emptySet()
                // Loads the peer's whole list and keeps only the wanted ids.
                if (wanted.isEmpty()) emptyList() else msgs.all(peer, false).filter { it.publicUuid in wanted }
            } else {
                if (since > 0L) msgs.since(peer, since, false) else msgs.all(peer, false)
            }
            // Peers whose selection is empty produce no chat file.
            if (ms.isNotEmpty()) {
                // Each message goes whole through the ChatMsg serializer, so the import reads the
                // file back as a LegacyConvo.
                val arr = ms.joinToString(",") { encodeChatMsg(it) }
                // The name keeps the first 16 characters of the peer plus _biz for business peers,
                // so a non-business peer abcdefghijklmnopqrst becomes chat_abcdefghijklmnop.json.
                out["chat_" + peer.take(16) + (if (ChatPeer.isBusiness(peer)) "_biz" else "") + ".json"] =
                    """{"peer":"$peer","msgs":[$arr]}"""
            }
        }
        // Written only when the list is non-empty, one peer per line; favs.txt and bans.txt follow
        // the same rule.
        if (convos.isNotEmpty()) out["conversations.txt"] = convos.joinToString("\n")
        // Profiles are encoded with the same JSON settings importLegacyFile decodes with.
        profiles.nodes().forEach { node ->
            profiles.load(node, false)?.let { p ->
                out["profile_" + node.take(16) + ".json"] = json.encodeToString(Profile.serializer(), p)
            }
        }
        // Every key becomes kv_<key>.txt, device-local ones included; importLegacyFile skips those
        // on the way back.
        db.evritroQueries.allKv(pid).executeAsList().forEach { out["kv_" + it.k + ".txt"] = it.v }
        db.evritroQueries.favs(pid).executeAsList().let { f -> if (f.isNotEmpty()) out["favs.txt"] = f.joinToString("\n") }
        db.evritroQueries.bans(pid).executeAsList().let { b -> if (b.isNotEmpty()) out["bans.txt"] = b.joinToString("\n") }
        return out
    }

    /**
     * Dispatches on the file name and ignores names it does not know. Parse failures in chat and
     * profile files are swallowed by runCatching, while failures in the text branches propagate to
     * the caller.
     */
    fun importLegacyFile(name: String, content: String) {
        when {
            name.startsWith("chat_") && name.endsWith(".json") -> runCatching {
                val convo = json.decodeFromString(LegacyConvo.serializer(), content)
                // One transaction per chat file, so its messages and conversation entry commit
                // together.
                db.evritroQueries.transaction { saveLegacyConvo(convo, this@DbLocalStore, this) }
            }

            name.startsWith("profile_") && name.endsWith(".json") -> runCatching {
                profiles.save(json.decodeFromString(Profile.serializer(), content))
            }

            // Blank lines are skipped; each remaining line is added as is.
            name == "conversations.txt" -> content.lines().filter { it.isNotBlank() }
                .forEach { db.evritroQueries.addConvo(pid, it) }

            name == "favs.txt" -> content.lines().filter { it.isNotBlank() }
                .forEach { db.evritroQueries.addFav(pid, it) }

            name == "bans.txt" -> content.lines().filter { it.isNotBlank() }
                .forEach { db.evritroQueries.addBan(pid, it) }

            name.startsWith("kv_") && name.endsWith(".txt") -> {
                val key = name.removePrefix("kv_").removeSuffix(".txt")
                // Keys in DeviceLocalKv.KEYS keep this device's values; return leaves the function
                // without writing.
                if (key in DeviceLocalKv.KEYS) return
                // Keep the earliest creation time when merging.
                val value = if (key == "created_at") {
                    // Example: stored 200 and incoming 150 give 150; if only one parses as a
                    // number that one wins, and if neither does the incoming text is stored
                    // unchanged.
                    val existing = db.evritroQueries.getKv(pid, key).executeAsOneOrNull()?.toLongOrNull()
                    val incoming = content.toLongOrNull()
                    listOfNotNull(existing, incoming).minOrNull()?.toString() ?: content
                } else content
                db.evritroQueries.putKv(pid, key, value)
            }
        }
    }

    /**
     * The wipe queries take no pid, so rows of every slot are cleared, not just this store's.
     */
    override suspend fun wipeAll(): Unit = withContext(Dispatchers.IO) {
        db.evritroQueries.wipeMsgs()
        db.evritroQueries.wipeMedia()
        db.evritroQueries.wipeAlbums()
        db.evritroQueries.wipeAlbumItems()
        db.evritroQueries.wipeProfiles()
        db.evritroQueries.wipeProfileItems()
        db.evritroQueries.wipeProfileHearts()
        db.evritroQueries.wipeProfileLinks()
        db.evritroQueries.wipeKv()
        db.evritroQueries.wipePeers()
        db.evritroQueries.wipeEvents()
        db.evritroQueries.wipeContent()
        db.evritroQueries.wipeTimelineCache()
        db.evritroQueries.wipeFavs()
        db.evritroQueries.wipeBans()
        db.evritroQueries.wipeConvos()
        db.evritroQueries.wipeLegacyMsgs()
        db.evritroQueries.wipeLegacyProfiles()
        // Delete everything in the data dir except the database and its companion files.
        dir.listFiles()?.forEach { f ->
            if (f.name != "evritro.db" && !f.name.startsWith("evritro.db")) {
                // Everything else in the data directory, including backups and the db.version
                // marker, is deleted recursively, and failures per entry are ignored.
                runCatching { f.deleteRecursively() }
            }
        }
        // Slot rows go last; ensureRootSlot then recreates root as the only slot, active, with
        // blank name and key since no profile remains.
        db.evritroQueries.allSlots().executeAsList().forEach { slot ->
            db.evritroQueries.deleteSlot(slot.pid)
        }
        ensureRootSlot()
    }

    override suspend fun migrateLegacyMedia(
        delayPerFileMs: Long,
        onProgress: (done: Int, total: Int) -> Unit,
    ): Int = withContext(Dispatchers.IO) {
        files.migrateAllLegacy(delayPerFileMs, onProgress)
    }

    /**
     * Records name and key on this store's own slot and stamps the park time in milliseconds; it
     * returns true or throws from the queries.
     */
    override suspend fun parkProfile(key: String, node: String, name: String, avatar: ByteArray?): Boolean =
        withContext(Dispatchers.IO) {
            db.evritroQueries.setSlotMeta(name, key, pid)
            db.evritroQueries.setSlotParked(System.currentTimeMillis(), pid)
            println("$TAG: ${pid} ($name) zaparkován")
            true
        }

    /**
     * The pid argument shadows the property, so the flag is set on the named slot, which may be
     * another profile; false with a log line on failure.
     */
    override suspend fun setProfileDeleted(pid: String, deleted: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            runCatching {
                db.evritroQueries.setSlotDeleted(if (deleted) 1 else 0, pid)
                true
            }
                .onFailure { println("$TAG: příznak deleted u $pid selhal: $it") }
                .getOrDefault(false)
        }

    /**
     * Every slot except this store's goes through readSlot; slots that fail to read are logged and
     * skipped, unnamed ones are dropped by its null, and the rest sort newest parked first.
     */
    override suspend fun parkedProfiles(): List<ParkedProfile> =
        withContext(Dispatchers.IO) {
            db.evritroQueries.allSlots().executeAsList()
                .filter { it.pid != pid }
                .mapNotNull { slot ->
                    runCatching { readSlot(slot.pid) }
                        .onFailure { println("$TAG: čtení ${slot.pid} selhalo: $it") }
                        .getOrNull()
                }
                .sortedByDescending { it.parkedAt }
        }

    /**
     * Reads another slot's summary from the shared db by building SqlProfiles and FileMediaFiles
     * for that pid, with root's media as fallback. Returns null when the slot row is missing or
     * when neither its me profile nor the slot row gives a non-blank name. The avatar is the first
     * photo of that me profile, read from the slot's profile media.
     */
    private fun readSlot(otherPid: String): ParkedProfile? {
        val slot = db.evritroQueries.slotByPid(otherPid).executeAsOneOrNull() ?: return null
        val otherFiles = FileMediaFiles(ProfileDirs.mediaRoot(otherPid), ProfileDirs.mediaRoot("root"), otherPid)
        val me = SqlProfiles(otherPid, db, otherFiles).load("me", false)
        val name = me?.displayName?.takeIf { it.isNotBlank() } ?: slot.name
        if (name.isBlank()) return null
        // bez veřejného klíče v profilu ani ve slotu slouží jako klíč samotný PID
        val key = me?.pubKey?.takeIf { it.isNotBlank() } ?: slot.key.ifBlank { otherPid }
        val avatar = me?.photos?.firstOrNull()?.id?.let { otherFiles.read(MediaOwner.profile("me"), it) }
        return ParkedProfile(key, "", otherPid, name, slot.parked_at, slot.deleted != 0L, avatar)
    }

    /** PID zaparkovaného profilu podle klíče (nebo přímo podle předaného PID). */
    internal fun resolvePid(key: String): String? {
        val slots = db.evritroQueries.allSlots().executeAsList()
        // A direct pid match comes first and may name this store's own slot, which
        // switchToParkedBody then refuses; matching by key skips the own slot and treats read
        // failures as no match.
        slots.firstOrNull { it.pid == key }?.let { return it.pid }
        return slots
            .filter { it.pid != pid }
            .firstOrNull { slot -> runCatching { readSlot(slot.pid)?.key == key }.getOrDefault(false) }
            ?.pid
    }

    /**
     * Runs switchToParkedBody on the IO dispatcher with key, currentKey and currentName.
     */
    override suspend fun switchToParked(
        key: String,
        currentKey: String,
        currentNode: String,
        currentName: String,
        currentAvatar: ByteArray?
    ): Boolean = withContext(Dispatchers.IO) {
        switchToParkedBody(key, currentKey, currentName)
    }

    /**
     * Creates an inactive, unparked slot row stamped with the current time, makes its media and
     * keys directories, and returns a store bound to it through pidOverride, whose init skips the
     * root-only migrations. Any failure is logged and gives null.
     */
    override suspend fun newProfileForImport(): LocalStore? = withContext(Dispatchers.IO) {
        runCatching {
            val newPid = ProfileDirs.newPid()
            db.evritroQueries.upsertSlot(newPid, "", "", System.currentTimeMillis(), 0, 0)
            ProfileDirs.mediaRoot(newPid).mkdirs()
            ProfileDirs.keysDir(newPid).mkdirs()
            println("$TAG: nový profil $newPid pro import")
            DbLocalStore(newPid)
        }
            .onFailure { println("$TAG: založení profilu selhalo: $it") }
            .getOrNull()
    }

    /**
     * Runs importTransferBody on the IO dispatcher.
     */
    override suspend fun importTransfer(
        data: ByteArray,
        include: Set<BackupCategory>,
        onProgress: (Float) -> Unit
    ): Boolean = withContext(Dispatchers.IO) {
        importTransferBody(data, include, onProgress)
    }

    /**
     * Clearing and setting the active flag share one transaction, so they commit together; false
     * with a log line if it fails.
     */
    override suspend fun activate(): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            db.evritroQueries.transaction {
                db.evritroQueries.clearActiveSlot()
                db.evritroQueries.setActiveSlot(pid)
            }
            true
        }.onFailure { println("profile: aktivace $pid selhala: $it") }.getOrDefault(false)
    }

    fun reloadMediaKey() = files.reloadKey()
    /**
     * Maps a relative path to its destination file in this slot, or null to refuse it; leading
     * slashes are trimmed and any path containing .. is refused.
     */
    fun fileTarget(rel: String): File? {
        val clean = rel.trimStart('/')
        if (".." in clean) return null
        return when {
            clean.startsWith("media/") -> {
                // For root, media/p0123456789abcdef/x.jpg gives null because its first segment
                // starts with p, is 17 characters long and has more below it, while
                // media/photo.jpg maps to mediaRoot/photo.jpg.
                val inner = clean.removePrefix("media/")
                // The root profile does not accept files inside other profiles' media directories.
                if (pid == "root" && inner.substringBefore('/').startsWith("p") &&
                    inner.substringBefore('/').length == 17 && '/' in inner
                ) null else File(mediaRoot, inner)
            }
            // Paths under keys/ or profiles/ and database files are refused; other nested paths
            // land under dir for root only, and bare names go to keysDir, so profile.key maps to
            // keysDir/profile.key.
            clean.startsWith("keys/") || clean.startsWith("profiles/") -> null
            isDbFile(clean) -> null
            '/' in clean -> if (pid == "root") File(dir, clean) else null
            else -> File(keysDir, clean)
        }
    }

    /**
     * Pairs each file to back up with its archive name: media files as media/<relative path>, then
     * for root the data directory's top-level files by bare name and files in its other
     * subdirectories by path relative to dir, and for other slots their keysDir files by bare
     * name.
     */
    fun diskFilesForBackup(): List<Pair<File, String>> {
        val out = mutableListOf<Pair<File, String>>()
        if (mediaRoot.isDirectory)
            mediaRoot.walkTopDown().filter { it.isFile }.forEach { f ->
                val rel = f.relativeTo(mediaRoot).invariantSeparatorsPath
                // The root profile skips the media directories of other profiles.
                if (pid == "root" && '/' in rel &&
                    rel.substringBefore('/').startsWith("p") && rel.substringBefore('/').length == 17
                ) return@forEach
                // A file at mediaRoot/a/x.jpg is listed as media/a/x.jpg.
                out += f to "media/$rel"
            }
        // Only media, keys and profiles are excluded, so for root the backups directory is walked
        // too.
        if (pid == "root") {
            dir.listFiles().orEmpty().filter(diskFileCheck).forEach { out += it to it.name }
            dir.listFiles().orEmpty().filter {
                it.isDirectory && it.name !in setOf("media", "keys", "profiles")
            }.forEach { d -> d.walkTopDown().filter(diskFileCheckNested).forEach { out += it to it.relativeTo(dir).invariantSeparatorsPath } }
        } else keysDir.listFiles().orEmpty().filter { it.isFile }.forEach { out += it to it.name }
        return out
    }

    /**
     * One line per media entry as path|size in bytes, for example media/a/x.jpg|2048.
     */
    fun mediaManifest(): List<String> = diskFilesForBackup()
        .filter { it.second.startsWith("media/") }
        .map { (file, rel) -> "$rel|${file.length()}" }

    /**
     * The copying runs on a daemon thread, so construction does not wait and the thread does not
     * keep the process alive. Each slot is migrated in its own runCatching, and profiles/active is
     * deleted once all have been tried, whatever their outcome.
     */
    private fun migrateLegacySlotDirs() {
        val slots = ProfileDirs.legacySlotDirs()
        if (slots.isEmpty()) return
        Thread({
            slots.forEach { slotDir ->
                runCatching { migrateLegacySlotDir(slotDir) }
                    .onFailure { println("profile: přenos slotu ${slotDir.name.take(10)} do DB selhal: $it") }
            }
            File(File(dir, "profiles"), "active").delete()
        }, "legacy-slot-migration").apply { isDaemon = true }.start()
    }

    /**
     * Copies one legacy slot directory's database into this database under a fresh pid. The slot
     * database gets its own driver, not one from openDriver, and is read under pid root. Messages
     * are copied per peer, each peer in its own transaction, then the remaining contents in one
     * more; the new slot row is inactive and takes its created and parked times from the slot
     * database's modification time.
     */
    private fun migrateLegacySlotDir(slotDir: File) {
        val newPid = ProfileDirs.newPid()
        val slotDb = File(slotDir, "evritro.db")
        val oldPid = "root"
        val srcDriver = createEvritroDriver(slotDb.absolutePath, dbDriverContext())
        val copied = Ref.IntRef()
        var meName = ""
        try {
            val src = EvritroDb(srcDriver)
            val srcFiles = FileMediaFiles(File(slotDir, "media"), ProfileDirs.mediaRoot(oldPid), oldPid)
            val dstFiles = FileMediaFiles(ProfileDirs.mediaRoot(newPid), ProfileDirs.mediaRoot(oldPid), newPid)
            val srcMsgs = SqlMsgs(oldPid, src, srcFiles)
            val dstMsgs = SqlMsgs(newPid, db, dstFiles)
            val srcProfiles = SqlProfiles(oldPid, src, srcFiles)
            val dstProfiles = SqlProfiles(newPid, db, dstFiles)
            val convos = src.evritroQueries.convos(oldPid).executeAsList()
            (convos + src.evritroQueries.msgPeers(oldPid).executeAsList()).distinct().forEach { peer ->
                db.evritroQueries.transaction { copySlotMsg(srcMsgs, peer, dstMsgs, this@DbLocalStore, newPid, copied, this) }
            }
            db.evritroQueries.transaction {
                migrateSlotContents(convos, srcProfiles, src, oldPid, this@DbLocalStore, newPid, dstProfiles, this)
            }
            val me = dstProfiles.load("me", false)
            meName = me?.displayName.orEmpty()
            db.evritroQueries.upsertSlot(
                newPid, meName, me?.pubKey.orEmpty(),
                slotDb.lastModified(), slotDb.lastModified(), 0
            )
        } catch (e: Throwable) {
            // The source driver is closed on failure too, and rethrowing skips the file moves and
            // the rename so the caller logs the error.
            runCatching { srcDriver.close() }
            throw e
        }
        runCatching { srcDriver.close() }
        // File moves happen only after the database copy succeeded: the key file is copied with
        // overwrite, and media is moved by rename only when the new media root does not exist yet.
        File(slotDir, "profile.key").takeIf { it.isFile }?.let { old ->
            old.copyTo(ProfileDirs.profileKeyFile(newPid).apply { parentFile?.mkdirs() }, overwrite = true)
        }
        File(slotDir, "media").takeIf { it.isDirectory }?.let { old ->
            val dst = ProfileDirs.mediaRoot(newPid)
            if (!dst.exists()) old.renameTo(dst)
        }
        // The slot directory is renamed with a .migrated suffix rather than deleted.
        slotDir.renameTo(File(slotDir.parentFile, "${slotDir.name}.migrated"))
        println("profile: starý slot ${slotDir.name.take(10)} (${meName}) přelit do DB jako $newPid — ${copied.element} zpráv")
    }

    /**
     * Záloha evritro.db (včetně -wal/-shm) do backups/ při prvním spuštění s novou verzí;
     * ponechá jen posledních 5 záloh.
     */
    private fun backupDbOnVersionChange() {
        // db.version holds the dbBackupMarker() value from the last backup; a match returns at
        // once.
        runCatching {
            val marker = File(dir, "db.version")
            val last = if (marker.exists()) marker.readText().trim() else null
            if (last == dbBackupMarker()) return
            val backups = File(dir, "backups").also { it.mkdirs() }
            val stamp = System.currentTimeMillis()
            // Copies the main file and its -wal and -shm companions when present, each named
            // evritro.db<suffix>.<previous marker or prvni>.<millis>, so one set shares one stamp.
            listOf("", "-wal", "-shm").forEach { suf ->
                val f = File(dbFile.absolutePath + suf)
                val name = "evritro.db$suf"
                if (f.exists()) f.copyTo(File(backups, "$name.${last ?: "prvni"}.$stamp"), overwrite = true)
            }
            // Only main-file copies start with evritro.db. (companions start evritro.db-); they
            // rank by whole name descending, all after the fifth are dropped, and deleting every
            // file ending in a dropped copy's stamp removes its companions too. With seven sets,
            // the two that sort last go.
            backups.listFiles().orEmpty()
                .filter { it.name.startsWith("evritro.db.") }
                .sortedByDescending { it.name }
                .drop(5)
                .forEach { old ->
                    val s = old.name.substringAfterLast('.')
                    backups.listFiles().orEmpty().filter { it.name.endsWith(".$s") }.forEach { it.delete() }
                }
            // Written only after copying and pruning succeed; an exception skips it, so the next
            // start tries again.
            marker.writeText(dbBackupMarker())
            println("store: DB záloha před instalací ${dbBackupMarker()} (předchozí ${last ?: "žádná"}) -> backups/")
        }.onFailure { println("store: záloha DB selhala: $it") }
    }

    /** Jednorázový import legacy JSON/KV souborů do prázdné DB pro aktuální profil. */
    private fun migrateLegacyJsonFiles() {
        // Counts as empty only with no messages for this pid, no legacy message rows and no
        // key-value pairs; any of them skips the import.
        val empty = db.evritroQueries.countMsgs(pid).executeAsOne() == 0L &&
            db.evritroQueries.countLegacyMsgs().executeAsOne() == 0L &&
            db.evritroQueries.allKv(pid).executeAsList().isEmpty()
        if (!empty) return
        // This local list shadows the files media helper for the rest of the method.
        val files = dir.listFiles().orEmpty().filter { f ->
            f.isFile && (
                (f.name.startsWith("chat_") && f.name.endsWith(".json")) ||
                    (f.name.startsWith("profile_") && f.name.endsWith(".json")) ||
                    (f.name.startsWith("kv_") && f.name.endsWith(".txt")) ||
                    f.name in setOf("conversations.txt", "favs.txt", "bans.txt")
                )
        }
        if (files.isEmpty()) return
        // Each file is imported on its own, so one bad file does not stop the rest; all listed
        // files are then renamed, whether or not their import succeeded.
        files.forEach { f -> runCatching { importLegacyFile(f.name, f.readText()) } }
        // Soubory se nemažou, jen se přejmenují s příponou .pre-db.
        files.forEach { f -> runCatching { f.renameTo(File(dir, "${f.name}.pre-db")) } }
        println("DbLocalStore: migrated ${files.size} legacy files into evritro.db")
    }

    /**
     * Encodes with the store's JSON settings for dumpAsLegacyFiles.
     */
    private fun encodeChatMsg(it: ChatMsg) = json.encodeToString(ChatMsg.serializer(), it)

    /** Uloží zprávy legacy konverzace; "albums" a "public" se do seznamu konverzací nepřidávají. */
    private fun saveLegacyConvo(convo: LegacyConvo, store: DbLocalStore, transaction: TransactionWithoutReturn) {
        // Messages are saved in file order through store.msgs; importLegacyFile calls this inside
        // a transaction, so they commit together with the conversation entry.
        for (m in convo.msgs) {
            store.msgs.save(convo.peer, m)
        }
        if (convo.peer !in setOf("albums", "public"))
            store.db.evritroQueries.addConvo(store.pid, convo.peer)
    }
}

/**
 * Unknown keys are ignored and lenient parsing is on when reading, and defaults are encoded when
 * writing so dumped files carry every field.
 */
private fun JsonBuilder.jsonBuilderConfig() {
    ignoreUnknownKeys = true
    isLenient = true
    encodeDefaults = true
}
