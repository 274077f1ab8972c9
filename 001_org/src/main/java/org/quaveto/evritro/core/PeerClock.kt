package org.quaveto.evritro.core

/**
 * Per-peer clock offsets: how far a peer's clock runs AHEAD of mine (their
 * message timestamp minus my receive time), smoothed over their messages.
 *
 * Sanity band ([MAX_OFFSET_MS]): samples further off than that are ignored
 * entirely.
 */
object PeerClock {

    /** One offset update per peer at most this often. */
    const val SAMPLE_MIN_GAP_MS = 60_000L

    /** Offsets beyond ±24h are ignored. */
    const val MAX_OFFSET_MS = 24 * 60 * 60 * 1000L

    /**
     * Both maps are read and written only under this lock.
     */
    private val lock = PlatformLock()
    private val offsets = HashMap<String, Long>()
    private val lastSample = HashMap<String, Long>()

    /** The smoothed offset (ms) of [node]'s clock relative to mine — `0`
     *  when unknown. */
    fun offsetOf(node: String): Long = lock.withLock { offsets[node] } ?: 0L

    /** Whether a clock offset for [node] is known. */
    fun knows(node: String): Boolean = lock.withLock { node in offsets }

    /** Local sort timestamp for a message the node [from] sent at its own
     *  time [ts]. Unknown sender → `now`. */
    fun sortTsFor(from: String, ts: Long, now: Long = nowMillis()): Long =
        if (knows(from)) ts - offsetOf(from) else now

    /**
     * Feed one observed (theirTs, ourNow) pair. Ignored: zero/unset sender
     * stamp, out-of-band skew, and updates inside [SAMPLE_MIN_GAP_MS] per peer.
     */
    fun observe(node: String, theirTs: Long, ourNow: Long = nowMillis()) {
        // A zero or negative stamp means the sender never set one.
        if (theirTs <= 0) return
        val raw = theirTs - ourNow
        // For example, theirTs 5000 and ourNow 2000 give a raw offset of +3000.
        if (kotlin.math.abs(raw) > MAX_OFFSET_MS) return
        lock.withLock {
            val last = lastSample[node]
            // The first sample for a peer is always taken, and the gap counts from the last
            // accepted sample.
            if (last == null || ourNow - last >= SAMPLE_MIN_GAP_MS) {
                lastSample[node] = ourNow
                val prev = offsets[node]
                // Asymmetric smoothing: a sample at or below the current
                // offset moves it 1/8 of the way; a higher one replaces it.
                offsets[node] = when {
                    prev == null -> raw
                    // For example, prev 1000 and raw 200 give 1000 + (-800)/8 = 900, with the
                    // division truncating toward zero.
                    raw <= prev -> prev + (raw - prev) / 8
                    else -> raw
                }
            }
        }
    }

    /**
     * After this, the next sample for each peer is taken raw.
     */
    fun reset() = lock.withLock {
        offsets.clear()
        lastSample.clear()
    }
}
