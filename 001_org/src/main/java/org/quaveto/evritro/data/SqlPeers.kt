/*
 * Keeps peer announcements for one profile, one row per node, each holding the whole Announce as
 * JSON next to its timestamp and geohash. Reads decode that JSON back, while idTs returns only
 * node-to-timestamp pairs and decodes nothing.
 */
package org.quaveto.evritro.data

import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.db.EvritroDb

class SqlPeers(
    private val pid: String,
    private val db: EvritroDb
) {
    /**
     * Unknown keys are ignored, so stored JSON that carries extra fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun save(a: Announce) {
        // A blank geohash is stored as null.
        db.evritroQueries.upsertPeer(
            profileId = pid,
            nodeId = a.nodeId,
            ts = a.ts,
            geohash = a.loc.geohash.takeIf { it.isNotBlank() },
            json = json.encodeToString(Announce.serializer(), a)
        )
    }

    fun one(node: String): Announce? =
        db.evritroQueries.peerById(pid, node).executeAsOneOrNull()?.let { decode(it.json) }

    fun all(): List<Announce> =
        db.evritroQueries.allPeers(pid).executeAsList().mapNotNull { decode(it.json) }

    fun idTs(): Map<String, Long> =
        db.evritroQueries.peerIdTs(pid).executeAsList().associate { it.node to it.ts }

    fun delete(node: String) {
        db.evritroQueries.deletePeer(pid, node)
    }

    fun deleteOlderThan(ts: Long) {
        db.evritroQueries.deletePeersOlderThan(pid, ts)
    }

    /**
     * A row that fails to decode becomes null, which one returns as is and all leaves out.
     */
    private fun decode(raw: String): Announce? =
        runCatching { json.decodeFromString(Announce.serializer(), raw) }.getOrNull()
}
