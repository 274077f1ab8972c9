package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.publicAlive

// A page of the user's own public messages older than [beforeTs], newest
// first, at most [limit] entries (clamped to 1..10). The flag tells whether
// more matching messages exist than fit on the page. Uses the same filters
// as [recentPublicMessages].
internal suspend fun AppState.publicMessagePage(
    beforeTs: Long,
    limit: Int,
): Pair<List<ChatMsg>, Boolean> {
    // A zero or negative limit still gives one entry, and 50 gives ten.
    val cap = limit.coerceIn(1, 10)
    val mine =
        dbManager
            .messagesMeta("public")
            .filter { it.group == null && !it.deleted }
            .filter { isMe(it.from) && it.ts < beforeTs }
            .filter { !(_timelineTtl.value && !publicAlive(it, nowMillis())) }
            .distinctBy { it.publicUuid }
            .sortedByDescending { it.ts }
    val page = mine.take(cap).map { withPostMedia(it) }
    // The full filtered list is kept so its size shows whether anything lies beyond this page.
    return page to (mine.size > cap)
}
