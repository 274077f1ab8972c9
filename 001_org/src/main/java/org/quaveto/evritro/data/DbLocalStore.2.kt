package org.quaveto.evritro.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.db.EvritroDb

class DbLocalStore(pidOverride: String? = null) : LocalStore {

    private val json = Json { jsonBuilderConfig() }

    /** Kořenový adresář profilů (viz [ProfileDirs]). */
    val dir: File = ProfileDirs.root()

    private val dbFile = legacyDbFile()

    /**
     * Property initializers and init blocks run in declaration order, so this runs after dbFile is
     * known and before the driver below opens that file.
     */
    init { backupDbOnVersionChange() }
    private val driver = openDriver(dbFile)

    /** Všechny queries jdou přes [db].evritroQueries. */
    val db: EvritroDb = EvritroDb(driver)

    /**
     * This must stay below db, because resolveActivePid queries it. With an override, the active
     * slot is not looked up and ensureRootSlot is skipped.
     */
    val pid: String = pidOverride ?: resolveActivePid()
    override val profileId: String get() = pid

    val mediaRoot: File = ProfileDirs.mediaRoot(pid)
    val keysDir: File = ProfileDirs.keysDir(pid)

    // Mimo root slot se jako sdílené médium použije adresář root slotu.
    private val files = FileMediaFiles(
        own = mediaRoot,
        shared = ProfileDirs.mediaRoot("root").takeIf { pid != "root" },
        pid = pid
    ).also { it.cleanupTmp() }

    private val msgs = SqlMsgs(pid, db, files)
    val profiles = SqlProfiles(pid, db, files)
    private val timelineCache = SqlTimelineCache(pid, db)
    private val peerTable = SqlPeers(pid, db)
    private val events = SqlEvents(pid, db)
    private val contentTable = SqlContent(pid, db)

    /**
     * This runs after the table helpers because it uses msgs and profiles. Only a failure in the
     * slot-dir step is caught and printed. The first two steps let exceptions abort construction.
     */
    init {
        if (pid == "root") {
            migrateLegacyJsonFiles()
            LegacyJsonImport(pid, db, msgs, profiles).runOnce()
            runCatching { migrateLegacySlotDirs() }.onFailure {
                println("profile: přenos starých slotů do DB selhal: $it")
            }
        }
    }

    //
    // ===== ACTIVE SLOT HELPERS =============================
    //
    private fun resolveActivePid(): String {
        ensureRootSlot()
        // If no slot is marked active, "root" is used.
        return db.evritroQueries.activeSlot().executeAsOneOrNull()?.pid ?: "root"
    }

    private fun ensureRootSlot() {
        val existing = db.evritroQueries.slotByPid("root").executeAsOneOrNull()
        if (existing != null) return
        val me = db.evritroQueries.profileFor("root", "me").executeAsOneOrNull()
        // The root slot is created active only when no other slot is active, so this insert never
        // adds a second active slot.
        val anyActive = db.evritroQueries.activeSlot().executeAsOneOrNull() != null
        db.evritroQueries.upsertSlot(
            pid = "root",
            display_name = me?.display_name ?: "",
            pub_key = me?.pub_key ?: "",
            slot_index = 0L,
            created_ms = 0L,
            active = if (anyActive) 0L else 1L
        )
    }

    override suspend fun appendMessage(peer: String, msg: ChatMsg) {
        withContext(Dispatchers.IO) {
            msgs.save(peer, msg)
            // Peer, kterému se píše, se zapíše i do seznamu konverzací.
            db.evritroQueries.addConvo(pid, peer)
        }
    }

    override suspend fun messages(peer: String) = withContext(Dispatchers.IO) {
        msgs.all(peer, attachments = true).filter { !it.deleted }
    }

    /**
     * Unlike messages(), this keeps deleted messages.
     */
    override suspend fun messagesMeta(peer: String) = withContext(Dispatchers.IO) {
        msgs.all(peer, attachments = false)
    }

    override suspend fun wallMessagesMeta(peer: String, since: Long) = withContext(Dispatchers.IO) {
        msgs.wall(peer, since)
    }

    override suspend fun messagesForChat(peer: String) = withContext(Dispatchers.IO) {
        msgs.all(peer, attachments = false, withAudiences = false).filter { !it.deleted }
    }

    override suspend fun messagesForChatPage(peer: String, beforeSortTs: Long, limit: Int) =
        withContext(Dispatchers.IO) { msgs.page(peer, beforeSortTs, limit) }

    override suspend fun videoThumbs(peer: String, mediaId: String) =
        withContext(Dispatchers.IO) { msgs.videoThumbs(peer, mediaId) }

    override suspend fun messagesFrom(peer: String, author: String) = withContext(Dispatchers.IO) {
        msgs.fromAuthor(peer, author, true)
    }

}

private fun JsonBuilder.jsonBuilderConfig() {
    ignoreUnknownKeys = true
    isLenient = true
    encodeDefaults = true
}
