package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis

/**
 * Fetches the first page of a peer's private timeline, caches it and returns the cached timeline.
 * Unless forced, a peer is fetched at most once every five minutes.
 *
 * @param peer peer whose timeline is fetched
 * @param force ignore the five-minute fetch interval
 * @return the cached timeline, or null when nothing was fetched
 */
suspend fun AppState.refreshPrivateTimelineOfBody(peer: String, force: Boolean): List<ChatMsg>? {
    if (peer == myNodeId || peer.isBlank()) return null
    val now = nowMillis()
    // A peer never fetched counts from 0, so it passes the 300 000 ms (five-minute) gate.
    if (!force && now - (privateFetchAt[peer] ?: 0L) < 300_000L) return null
    val (posts, more) = privateTimelinePageOrNull(peer, Long.MAX_VALUE) ?: return null
    // The time is stamped only after a page arrives, so a failed fetch can retry at once.
    privateFetchAt[peer] = now
    cachePrivateTimeline(peer, posts, more)
    return privateTimelineOf(peer)
}
