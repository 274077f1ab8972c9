package org.quaveto.evritro.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.db.EvritroDb
import org.quaveto.evritro.provider.AssembledContent

/**
 * Single-profile local store over plain SQL + raw files. Synchronous
 * SQLDelight queries run on [Dispatchers.IO] so callers may be on
 * any coroutine.
 */
class DbLocalStore(
    internal val db: EvritroDb,
    private val profile: ProfileId,
    private val files: FileMediaFiles,
) : LocalStore {

    /**
     * Every query here is bound to this profile id.
     */
    private val pid: String = profile.value

    private val contentTable = SqlContent(db, pid)

    override suspend fun upsertContent(c: AssembledContent) = io { contentTable.upsert(c) }
    override suspend fun content(col: String, key: String) = io { contentTable.byKey(col, key) }
    override suspend fun contentOf(col: String) = io { contentTable.of(col) }
    override suspend fun incompleteContent() = io { contentTable.incomplete() }
    override suspend fun deleteContent(col: String, key: String) = io { contentTable.delete(col, key) }

    override suspend fun saveAssembledMedia(key: String, bytes: ByteArray) =
        io { files.write("content", key, bytes) }

    override suspend fun readAssembledMedia(key: String): ByteArray? =
        io { files.read("content", key) }

    override suspend fun savePart(transfer: String, seq: Int, bytes: ByteArray) =
        io { files.write("parts", PartFiles.name(transfer, seq), bytes) }

    override suspend fun readPart(transfer: String, seq: Int): ByteArray? =
        io { files.read("parts", PartFiles.name(transfer, seq)) }

    override suspend fun deleteParts(transfer: String) = io {
        val prefix = PartFiles.prefix(transfer)
        // Lists the whole "parts" directory and deletes by name prefix, so each call costs time in
        // proportion to all stored parts, not just this transfer's.
        files.list("parts").filter { it.startsWith(prefix) }
            .forEach { files.delete("parts", it) }
    }

    // Peers without any timestamp are left out of the map.
    fun newestMessageTsByPeer(): Map<String, Long> =
        db.evritroQueries.newestMsgTs(pid).executeAsList()
            .mapNotNull { row -> row.ts?.let { row.peer to it } }
            .toMap()

    /**
     * Returns null when this profile has no such key. More than one matching row makes
     * SQLDelight's executeAsOneOrNull throw. Unlike the overrides, this runs on the caller's
     * thread, not on the IO dispatcher.
     */
    fun kvRaw(key: String): String? = db.evritroQueries.getKv(pid, key).executeAsOneOrNull()

    /**
     * Peers with no rows are absent. Each list keeps the query's row order.
     */
    fun msgIdsByPeer(): Map<String, List<String>> =
        db.evritroQueries.allMsgIds(pid).executeAsList()
            .groupBy({ it.peer }, { it.public_uuid })

}
