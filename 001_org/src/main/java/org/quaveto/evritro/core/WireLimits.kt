package org.quaveto.evritro.core

/**
 * Size/policy limits used on the wire path.
 */
object WireLimits {
    /** Received events older than this are dropped. */
    const val EVENT_TTL_MS = 86_400_000L              // 24h

    /** Age after which an unknown profile is forgotten. */
    const val PROFILE_FORGET_MS = 30 * 86_400_000L    // 30d

    /** How often the DB cleanup runs. */
    const val DB_CLEANUP_INTERVAL_MS = 3_600_000L     // 1h

    /** Interval of the content sync rounds. */
    const val CONTENT_SYNC_INTERVAL_MS = 60_000L      // 60s

    /** Minimal interval between debounced peer-state writes. */
    const val PEER_PERSIST_MIN_MS = 60_000L

    /** Upper bound of the processed-event-id set. */
    const val PROCESSED_EVENTS_MAX = 5000

    /** Window in which a profile counts as "new". */
    const val NEW_PROFILE_WINDOW_MS = 24 * 3_600_000L     // 24h

    /** Hearts a public post needs to be shown publicly. */
    const val PUBLIC_POST_MIN_HEARTS = 3

    /** Lifetime of one public post edition. */
    const val PUBLIC_POST_TTL_MS = 25 * 3_600_000L    // 25h

    /** Queue cap for group chats. */
    const val GROUP_CHAT_QUEUE_LIMIT = 250

    /** Size of one media part. */
    const val MEDIA_PART_BYTES = 512 * 1024

    /** Number of reports at which a post counts as spam. */
    const val SPAM_REPORT_THRESHOLD = 3

    /** How long a granted delivery address stays valid. */
    const val ADDRESS_GRANT_TTL_MS = 30L * 60 * 1000

    /** Freshest posts shipped when a private page is opened. */
    const val TIMELINE_LIMIT = 10

    /** Posts taken in one catch-up fetch; equal to [TIMELINE_LIMIT]. */
    const val TIMELINE_PAGE = 10

    /** Most ids sent in one targeted store query. */
    const val TIMELINE_HAVE_MAX = 200

    /** Video budget (bytes) of one private page, summed over all its posts. */
    const val PRIVATE_PAGE_VIDEO_BUDGET_BYTES = 24 * 1024 * 1024
}
