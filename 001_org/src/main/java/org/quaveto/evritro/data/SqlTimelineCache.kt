package org.quaveto.evritro.data

import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.db.EvritroDb

/**
 * Cached timeline posts of other authors, one cache for public and one for private posts, each post
 * kept as its JSON.
 */
class SqlTimelineCache(
    private val pid: String,
    private val db: EvritroDb
) {
    private val json = Json { ignoreUnknownKeys = true }

    /** The newest [limit] cached posts of [author], newest first; undecodable rows are skipped. */
    fun timeline(author: String, onlyPrivate: Boolean, limit: Int): List<ChatMsg> =
        db.evritroQueries.cachedTimeline(pid, author, flag(onlyPrivate), limit.toLong()).executeAsList()
            .mapNotNull { runCatching { json.decodeFromString(ChatMsg.serializer(), it.json) }.getOrNull() }

    fun ids(author: String, onlyPrivate: Boolean): List<Pair<String, Long>> =
        db.evritroQueries.cachedTimelineIds(pid, author, flag(onlyPrivate)).executeAsList()
            .map { it.public_uuid to it.ts }

    /** Stores or replaces [posts] in one transaction. */
    fun save(author: String, onlyPrivate: Boolean, posts: List<ChatMsg>) {
        db.evritroQueries.transaction {
            posts.forEach { p ->
                db.evritroQueries.upsertTimelinePost(
                    pid, author, p.publicUuid, p.ts, flag(onlyPrivate),
                    json.encodeToString(ChatMsg.serializer(), p)
                )
            }
        }
    }

    fun delete(author: String, ids: Collection<String>) {
        db.evritroQueries.transaction {
            ids.forEach { db.evritroQueries.deleteCachedPost(pid, author, it) }
        }
    }

    fun deleteAuthor(author: String) {
        db.evritroQueries.deleteCachedAuthor(pid, author)
    }

    /** Drops the oldest posts, over all authors, beyond [maxRows]. */
    fun trimTo(maxRows: Int) {
        val excess = db.evritroQueries.countTimelineCache(pid).executeAsOne() - maxRows
        if (excess <= 0L) return
        db.evritroQueries.transaction {
            db.evritroQueries.cachedTimelineOldest(pid, excess).executeAsList()
                .forEach { db.evritroQueries.deleteCachedPost(pid, it.author, it.public_uuid) }
        }
    }

    private fun flag(onlyPrivate: Boolean): Long = if (onlyPrivate) 1L else 0L
}
