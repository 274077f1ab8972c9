package org.quaveto.evritro.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.db.EvritroDb

class DbLocalStore(
    private val db: EvritroDb,
    val pid: String,
    private val files: FileMediaFiles,
    private val msgs: SqlMsgs,
    private val profiles: SqlProfiles,
) : LocalStore {

    /**
     * Unknown keys in legacy files are ignored rather than failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun dumpAsLegacyFiles(
        sinceByPeer: Map<String, Long> = emptyMap(),
        onlyIdsByPeer: Map<String, Set<String>>? = null,
    ): Map<String, String> {
        val out = mutableMapOf<String, String>()
        val convos = db.evritroQueries.convos(pid).executeAsList().toMutableSet()
        // Peers that have messages but no conversation entry are exported too; distinct() drops
        // duplicates.
        val peers = convos + db.evritroQueries.msgPeers(pid).executeAsList()
        peers.distinct().forEach { peer ->
            val since = sinceByPeer[peer] ?: 0L
            val ms = if (onlyIdsByPeer != null) {
                val wanted = onlyIdsByPeer[peer] ?: emptySet()
                // An empty id set for a peer yields no messages, so that peer gets no chat file.
                if (wanted.isEmpty()) emptyList() else msgs.all(peer, false).filter { it.publicUuid in wanted }
            } else {
                // A since of 0 means the peer's full history.
                if (since > 0L) msgs.since(peer, since, false) else msgs.all(peer, false)
            }
            if (ms.isNotEmpty()) {
                // Only the body goes through the JSON encoder, which quotes and escapes it; the
                // other fields are inserted as they are.
                val arr = ms.joinToString(",") {
                    """{"id":"${it.publicUuid}","from":"${it.fromPsiddr}","sender":"${it.senderPsippoint}",""" +
                            """"ts":${it.sentAt},"body":${json.encodeToString<String?>(it.body)},"own":${it.own},"media":${it.mediaId?.let { m -> "\"${m.toHex()}\"" } ?: "null"}}"""
                }
                // The name keeps only the first 16 characters of the peer, so import takes the
                // peer from the JSON body instead.
                out["chat_" + peer.take(16) + (if (ChatPeer.isBusiness(peer)) "_biz" else "") + ".json"] =
                    """{"peer":"$peer","msgs":[$arr]}"""
            }
        }
        if (convos.isNotEmpty()) out["conversations.txt"] = convos.joinToString("\n")
        profiles.nodes().forEach { node ->
            profiles.load(node, false)?.let { p ->
                out["profile_" + node.take(16) + ".json"] = json.encodeToString(Profile.serializer(), p)
            }
        }
        db.evritroQueries.allKv(pid).executeAsList().forEach { out["kv_" + it.k + ".txt"] = it.v }
        db.evritroQueries.favs(pid).executeAsList().let { f -> if (f.isNotEmpty()) out["favs.txt"] = f.joinToString("\n") }
        db.evritroQueries.bans(pid).executeAsList().let { b -> if (b.isNotEmpty()) out["bans.txt"] = b.joinToString("\n") }
        return out
    }

    fun importLegacyFile(name: String, content: String) {
        when {
            // A file that fails to decode is skipped without error, and one file's messages are
            // written in a single transaction.
            name.startsWith("chat_") && name.endsWith(".json") -> runCatching {
                val convo = json.decodeFromString(LegacyConvo.serializer(), content)
                db.evritroQueries.transaction {
                    convo.msgs.forEach { m ->
                        msgs.put(
                            ChatMsg(
                                publicUuid = m.id, pid = pid, peer = convo.peer, fromPsiddr = m.from,
                                senderPsippoint = m.sender, sentAt = m.ts, body = m.body,
                                own = m.own, mediaId = m.media?.hexToMediaId(),
                            ),
                        )
                    }
                }
            }

            name.startsWith("profile_") && name.endsWith(".json") -> runCatching {
                profiles.save(json.decodeFromString(Profile.serializer(), content))
            }

            name == "conversations.txt" -> content.lines().filter { it.isNotBlank() }
                .forEach { db.evritroQueries.addConvo(pid, it) }

            name == "favs.txt" -> content.lines().filter { it.isNotBlank() }
                .forEach { db.evritroQueries.addFav(pid, it) }

            name == "bans.txt" -> content.lines().filter { it.isNotBlank() }
                .forEach { db.evritroQueries.addBan(pid, it) }

            name.startsWith("kv_") && name.endsWith(".txt") -> {
                val key = name.removePrefix("kv_").removeSuffix(".txt")
                // Device-local keys are never imported; the return leaves the whole function,
                // which only matters here because this is the last branch.
                if (key in DeviceLocalKv.KEYS) return
                // Keep the earliest creation time when merging.
                val value = if (key == "created_at") {
                    // For created_at the smaller of the stored and incoming numbers wins, e.g.
                    // stored 200 and incoming 100 store 100. If neither parses, the incoming text
                    // is stored as is.
                    val existing = db.evritroQueries.getKv(pid, key).executeAsOneOrNull()?.toLongOrNull()
                    val incoming = content.toLongOrNull()
                    listOfNotNull(existing, incoming).minOrNull()?.toString() ?: content
                } else content
                db.evritroQueries.putKv(pid, key, value)
            }
        }
    }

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
                runCatching { f.deleteRecursively() }
            }
        }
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

}

/**
 * Lowercase hex with two characters per byte, so bytes 0x0A 0xFF become "0aff"; hexToMediaId reads
 * this back.
 */
private fun org.quaveto.evritro.core.MediaId.toHex(): String = joinToString("") { byte ->
    val i = byte.toInt() and 0xFF
    ("0123456789abcdef"[i ushr 4].toString() + "0123456789abcdef"[i and 0x0F])
}

private fun String.hexToMediaId(): org.quaveto.evritro.core.MediaId {
    val out = ByteArray(length / 2)
    // Builds length / 2 bytes from character pairs, so "0aff" gives 0x0A 0xFF and a trailing odd
    // character is ignored.
    for (i in out.indices) {
        out[i] = ("0123456789abcdef".indexOf(get(2 * i)) shl 4 or
            "0123456789abcdef".indexOf(get(2 * i + 1))).toByte()
    }
    return org.quaveto.evritro.core.MediaId(out)
}
