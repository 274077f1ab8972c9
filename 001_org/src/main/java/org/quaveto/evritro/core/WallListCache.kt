/*
 * Caches one response body and its digest per audience, follower or not, timestamps each entry
 * from the injected clock, and treats an entry as absent once it is older than thirty seconds.
 */
package org.quaveto.evritro.core

class WallListCache(
    private val now: () -> Long,
) {
    private val ttlMs: Long = TTL_MS

    private data class Entry(val body: String, val digest: String, val at: Long)

    private var forFollower: Entry? = null
    private var forOther: Entry? = null

    fun get(follower: Boolean): Pair<String, String>? {
        val e = (if (follower) forFollower else forOther) ?: return null
        // The check is strictly greater, so an entry stored at 1000 is still returned at 31000 and
        // dropped at 31001.
        if (now() - e.at > ttlMs) return null
        return e.body to e.digest
    }

    fun put(follower: Boolean, body: String, digest: String) {
        val entry = Entry(body, digest, now())
        if (follower) forFollower = entry else forOther = entry
    }

    fun invalidate() {
        forFollower = null
        forOther = null
    }

    companion object {
        const val TTL_MS = 30_000L
    }
}
