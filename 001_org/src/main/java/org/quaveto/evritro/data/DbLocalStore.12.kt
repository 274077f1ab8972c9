package org.quaveto.evritro.data

import app.cash.sqldelight.TransactionWithoutReturn
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.db.EvritroDb

class DbLocalStore(
    pidOverride: String? = null,
) : LocalStore {
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = false }
    private val dir = ProfileDirs.root()
    private val dbFile = legacyDbFile()
    internal val db: EvritroDb
    private val pid: String
    private val msgs: SqlMsgs

    init {
        // The backup runs before the database is opened.
        backupDbOnVersionChange()
        db = openEvritroDb(dbFile)
        pid = pidOverride ?: ProfileDirs.currentPid()
        msgs = SqlMsgs(db, pid)
        migrateLegacyJsonFiles()
    }

    /**
     * Záloha evritro.db (včetně -wal/-shm) do backups/ při prvním spuštění s novou verzí;
     * ponechá jen posledních 5 záloh.
     */
    private fun backupDbOnVersionChange() {
        runCatching {
            val marker = File(dir, "db.version")
            val last = if (marker.exists()) marker.readText().trim() else null
            // The early return leaves the whole function, so a start whose marker matches the
            // current version makes no copies.
            if (last == dbBackupMarker()) return
            val backups = File(dir, "backups").also { it.mkdirs() }
            val stamp = System.currentTimeMillis()
            listOf("", "-wal", "-shm").forEach { suf ->
                val f = File(dbFile.absolutePath + suf)
                val name = "evritro.db$suf"
                // All three files from one run share the same stamp, so pruning can later remove
                // them as one set. With no marker, the name uses "prvni" in place of the previous
                // version.
                if (f.exists()) f.copyTo(File(backups, "$name.${last ?: "prvni"}.$stamp"), overwrite = true)
            }
            backups.listFiles().orEmpty()
                .filter { it.name.startsWith("evritro.db.") }
                .sortedByDescending { it.name }
                .drop(5)
                .forEach { old ->
                    val s = old.name.substringAfterLast('.')
                    // The text after the last dot is the stamp, so this also deletes the -wal and
                    // -shm copies made in the same run.
                    backups.listFiles().orEmpty().filter { it.name.endsWith(".$s") }.forEach { it.delete() }
                }
            // The marker is written only after copying and pruning succeed. If either fails, the
            // next start tries the backup again.
            marker.writeText(dbBackupMarker())
            println("store: DB záloha před instalací ${dbBackupMarker()} (předchozí ${last ?: "žádná"}) -> backups/")
        }.onFailure { println("store: záloha DB selhala: $it") }
    }

    /** Jednorázový import legacy JSON/KV souborů do prázdné DB pro aktuální profil. */
    private fun migrateLegacyJsonFiles() {
        // Import happens only when this profile has no messages and no KV entries, and no legacy
        // messages exist.
        val empty = db.evritroQueries.countMsgs(pid).executeAsOne() == 0L &&
            db.evritroQueries.countLegacyMsgs().executeAsOne() == 0L &&
            db.evritroQueries.allKv(pid).executeAsList().isEmpty()
        if (!empty) return
        val files = dir.listFiles().orEmpty().filter { f ->
            f.isFile && (
                (f.name.startsWith("chat_") && f.name.endsWith(".json")) ||
                    (f.name.startsWith("profile_") && f.name.endsWith(".json")) ||
                    (f.name.startsWith("kv_") && f.name.endsWith(".txt")) ||
                    f.name in setOf("conversations.txt", "favs.txt", "bans.txt")
                )
        }
        if (files.isEmpty()) return
        // Each file is imported on its own, so one bad file does not stop the rest.
        files.forEach { f -> runCatching { importLegacyFile(f.name, f.readText()) } }
        // Soubory se nemažou, jen se přejmenují s příponou .pre-db.
        files.forEach { f -> runCatching { f.renameTo(File(dir, "${f.name}.pre-db")) } }
        println("DbLocalStore: migrated ${files.size} legacy files into evritro.db")
    }

    private fun encodeChatMsg(it: ChatMsg) = json.encodeToString(ChatMsg.serializer(), it)

    /** Uloží zprávy legacy konverzace; "albums" a "public" se do seznamu konverzací nepřidávají. */
    private fun saveLegacyConvo(convo: LegacyConvo, store: DbLocalStore, transaction: TransactionWithoutReturn) {
        for (m in convo.msgs) {
            store.msgs.save(convo.peer, m)
        }
        if (convo.peer !in setOf("albums", "public"))
            store.db.evritroQueries.addConvo(store.pid, convo.peer)
    }

    private val diskFileCheck: (File) -> Boolean = { it.isFile }

    // Zkopíruje zprávy jedné konverzace do nového profilu, smazané zprávy označí jako smazané a počítá je.
    private val copySlotMsg: (SqlMsgs, String, SqlMsgs, DbLocalStore, String, Ref.IntRef, TransactionWithoutReturn) -> Unit =
        { srcMsgs, peer, dstMsgs, store, newPid, copied, transaction ->
            srcMsgs.all(peer, activeOnly = false).forEach { m ->
                dstMsgs.save(peer, m)
                // The message is saved first and then marked deleted, so deleted messages are kept
                // as deleted rows in the new profile.
                if (m.deleted) store.db.evritroQueries.deleteMsg(newPid, peer, m.publicUuid)
                copied.element += 1
            }
        }

    private val diskFileCheckNested: (File) -> Boolean = { it.isFile }
    /**
     * The two slot keys are written after the KV copy, so their copied values are overwritten.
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

}

/** Legacy JSON konverzace (starý formát) pro import do DB. */
data class LegacyConvo(val peer: String, val msgs: List<ChatMsg>)
