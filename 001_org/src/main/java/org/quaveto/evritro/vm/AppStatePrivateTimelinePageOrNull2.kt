package org.quaveto.evritro.vm

import kotlinx.coroutines.delay

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.PrivateTimelineGate

// Stránka soukromého feedu uzlu: (posty newest-first, hasMore), po 10 postech
// starších než beforeTs. Vlastní uzel řeší PrivateTimelineGate; jinak dotaz
// přes eventManager, a když endpoint ještě není inicializovaný, jeden další
// pokus po 3 s. null = stránka nepřišla (chyba nebo prázdná odpověď).
internal suspend fun AppState.privateTimelinePageOrNull2(peer: String, beforeTs: Long): Pair<List<ChatMsg>, Boolean>? {
    if (peer == myNodeId) {
        return PrivateTimelineGate.resolvePage(myNodeId, beforeTs, 10)
    }
    var res = runCatching {
        eventManager.fetchPrivateTimelinePage(peer, beforeTs, 10)
    }
    // Only this message text earns the one retry after 3 s; other failures go straight to logging.
    if (res.exceptionOrNull()?.message?.contains("endpoint has not been initialized") == true) {
        println("follow: private page od ${peer.take(10)} — engine ještě nahoře není, zkusím znovu")
        delay(3_000)
        res = runCatching { eventManager.fetchPrivateTimelinePage(peer, beforeTs, 10) }
    }
    res.exceptionOrNull()?.let {
        val msg = it.message ?: it.cause?.message ?: "unknown error"
        println("follow: private page od ${peer.take(10)} selhala: $msg")
    }
    // Failure and a null response both return null, so callers cannot tell them apart.
    val (page, hasMore) = when {
        res.isFailure -> return null
        res.getOrNull() == null -> {
            println("follow: private page od ${peer.take(10)} bez odpovědi (stará verze?)")
            return null
        }
        else -> res.getOrNull() ?: return null
    }
    // A remote page may repeat posts; the first per publicUuid is kept before sorting.
    val cleaned = page
        .distinctBy { it.publicUuid }
        .sortedByDescending { it.ts }
    return cleaned to hasMore
}
