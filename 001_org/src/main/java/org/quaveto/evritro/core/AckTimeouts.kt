package org.quaveto.evritro.core

/**
 * Pure rule for how long a sender waits for the receiver's
 * delivery [Ack] before declaring an envelope undelivered.
 *
 * The rule:
 *  1. The full budget is the album timeout when the envelope carries an album,
 *     otherwise [ackTimeoutMs].
 *  2. Content messages (kinds in [MsgKinds.CONTENT_KINDS]) always get the full
 *     budget.
 *  3. Control traffic over a link that was not reused also gets the full budget.
 *  4. Control traffic over a reused link gets the shorter of the full budget and
 *     a probe budget: the larger of [reusedProbeMs] and the measured path RTT
 *     times [RTT_SAFETY_FACTOR].
 */
object AckTimeouts {

    /**
     * Effective Ack-wait timeout (ms) for a single envelope send.
     *
     * @param kind         the outgoing message kind ("text", "url", "img",
     *                     "reaction", "ping", …)
     * @param hasAlbum     the envelope carries an [Album]
     * @param reusedLink   the link/connection was pre-existing before the send.
     *                     Only meaningful for control traffic; content ignores it.
     * @param ackTimeoutMs   full budget when the envelope carries no album
     * @param albumTimeoutMs full budget used when the envelope carries an album
     * @param reusedProbeMs  minimum probe budget for a control send on a reused link
     * @param pathRttMs      measured path round-trip time (ms)
     */
    fun forSend(
        kind: String?,
        hasAlbum: Boolean,
        reusedLink: Boolean,
        ackTimeoutMs: Long,
        albumTimeoutMs: Long,
        reusedProbeMs: Long,
        pathRttMs: Long = 0L,
    ): Long {
        // The album choice comes first, so an album envelope's cap is the album timeout. Example
        // on a reused control send: full 10000 ms, probe 1500 ms, RTT 800 ms gives max(1500, 2400)
        // = 2400 ms. An RTT of 5000 ms gives 15000 ms, capped to 10000 ms. With the default RTT of
        // 0 the 1500 ms probe floor applies.
        val full = if (hasAlbum) albumTimeoutMs else ackTimeoutMs
        // Content messages always get the full budget
        if (kind in MsgKinds.CONTENT_KINDS) return full
        // Control traffic over a fresh link keeps the full budget
        if (!reusedLink) return full
        // The probe scales with the measured path RTT and is capped by the
        // full budget.
        return minOf(full, maxOf(reusedProbeMs, pathRttMs * RTT_SAFETY_FACTOR))
    }

    /**
     * Safety multiple applied to the measured path RTT when sizing the
     * reused-link control probe.
     */
    const val RTT_SAFETY_FACTOR = 3L
}
