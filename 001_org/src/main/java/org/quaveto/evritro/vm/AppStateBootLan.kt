/*
 * Collects LAN announcements for the local geohash neighbourhood and keeps _lanPeers as a
 * deduplicated, newest-first list. Announcements from this node, and those marked bye, are
 * ignored.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.nowMillis

suspend fun AppState.observeLanPeers() {
    val lan = discovery ?: return
    // Returns at once without discovery; with no geohash yet, an empty neighbour list is passed.
    lan.observeLan(if (myGeohash.isNotEmpty()) Geohash.neighbors(myGeohash) else emptyList())
        .collect { a ->
            if (a.nodeId != myNodeId && !a.bye) {
                // Drop the sender's older entry and stale peers, keep the newest 12
                val fresh = _lanPeers.value.filter {
                    // 120_000 ms drops peers not heard from in two minutes.
                    it.nodeId != a.nodeId && nowMillis() - it.ts < 120_000
                }
                _lanPeers.value = (fresh + a).sortedByDescending { it.ts }.take(12)
            }
        }
}
