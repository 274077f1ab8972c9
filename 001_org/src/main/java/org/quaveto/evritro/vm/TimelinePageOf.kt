package org.quaveto.evritro.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.TimelineGate

/** Timeline page for [peer]: my own from TimelineGate / another peer over the wire. */
internal suspend fun AppState.timelinePageOf(
    peer: String, beforeTs: Long
): Pair<List<ChatMsg>, Boolean> = withContext(Dispatchers.IO) {
    // my own timeline is served by the TimelineGate
    if (peer == myNodeId) return@withContext TimelineGate.resolvePage(beforeTs, 10)
    // Up to 200 distinct uuids of this peer's older, non-group public posts already stored here,
    // passed along with the fetch.
    val havePage = dbManager.messagesMeta("public").asSequence()
        .filter { it.from == peer && it.group == null && it.ts < beforeTs }
        .map { it.publicUuid }.distinct().take(200).toList()
    val res = runCatching { eventManager.fetchTimelinePage(peer, beforeTs, 10, havePage) }.getOrNull()
    // fetch failed → cached page, don't blank the feed
    if (res == null) {
        val local = dbManager.messagesMeta("public").filter { it.group == null }
            .filter { it.from == peer && it.ts < beforeTs }
            .distinctBy { it.publicUuid }.sortedByDescending { it.ts }
        // Cached fallback: 13 stored posts give 10 shown with more = true.
        return@withContext local.take(10) to (local.size > 10)
    }
    val (posts, more) = res
    // Group posts are dropped and duplicate uuids collapsed, newest first.
    val page = posts.filter { it.group == null }.distinctBy { it.publicUuid }
        .sortedByDescending { it.ts }
    // An empty page writes nothing to the cache.
    if (page.isNotEmpty()) cacheTimeline(peer, page, null)
    page to more
}
