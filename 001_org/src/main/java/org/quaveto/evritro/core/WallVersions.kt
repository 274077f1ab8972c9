package org.quaveto.evritro.core

/**
 * Compact version advertisement for wall-post sync, encoded as
 * `v:<id>|<updatedAtMillis>` lines: the latest update time per post id, so
 * receivers can detect edits of posts they already hold.
 */
object WallVersions {
    /** Prefix that marks a version line. */
    const val PREFIX = "v:"

    /** One week. */
    const val WINDOW_MS = 7L * 24 * 60 * 60 * 1000

    /** Tolerated clock skew; parsed lines further in the future are dropped. */
    const val FUTURE_SLACK_MS = 5L * 60 * 1000

    /**
     * Build the advertised lines for one publish. Entries with a blank id or an
     * update older than `now - WINDOW_MS` are skipped.
     */
    fun lines(posts: List<Pair<String, Long>>, now: Long): List<String> = posts
        .filter { (id, updatedAt) ->
            id.isNotBlank() && updatedAt >= now - WINDOW_MS
        }
        .map { (id, updatedAt) -> "$PREFIX$id|$updatedAt" }

    /**
     * Parse received entries into `id → version`. Entries without [PREFIX] are
     * ignored; duplicate lines keep the freshest version. Lines with a blank id,
     * an unparsable version or a version beyond `now + FUTURE_SLACK_MS` are dropped.
     */
    fun parse(lines: List<String>, now: Long): Map<String, Long> = lines.asSequence()
        .filter { it.startsWith(PREFIX) }
        .mapNotNull { parseLine(it, now) }
        .groupBy({ it.first }, { it.second })
        .mapValues { (_, versions) -> versions.max() }

    /**
     * True when a received advertisement is fresher than the local copy.
     * An unknown local copy ([localTs] null) is treated as not outdated.
     */
    fun outdated(localTs: Long?, remoteTs: Long?): Boolean =
        localTs != null && remoteTs != null && remoteTs > localTs

    /**
     * Example: "v:abc|1700" gives ("abc", 1700). An id that contains "|" splits at its first "|",
     * so the version fails to parse and the line is dropped.
     */
    private fun parseLine(line: String, now: Long): Pair<String, Long>? {
        val body = line.removePrefix(PREFIX)
        val id = body.substringBefore("|")
        // A line with no "|" yields the empty default, so toLongOrNull returns null and the line
        // is dropped.
        val updatedAt = body.substringAfter("|", "").toLongOrNull()
        // With now = 1_000_000, versions up to 1_300_000 are accepted.
        return if (id.isNotBlank() && updatedAt != null && updatedAt <= now + FUTURE_SLACK_MS) {
            id to updatedAt
        } else null
    }
}
