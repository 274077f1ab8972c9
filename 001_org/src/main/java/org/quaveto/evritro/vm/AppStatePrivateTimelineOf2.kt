package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

// Soukromý feed uzlu: vlastní uzel bere z _myPrivateTimeline, jinak
// messagesFrom("private_feed") jen se zprávami bez skupiny (`group == null`),
// dedup dle publicUuid, newest-first, nejvýš 10 položek.
internal suspend fun AppState.privateTimelineOf2(peer: String): List<ChatMsg> {
    // Own node returns the in-memory timeline unfiltered and uncapped.
    if (peer == myNodeId) {
        return _myPrivateTimeline.value
    }
    // Only group-less rows count; duplicates keep the first row seen, then the newest 10.
    return dbManager.messagesFrom("private_feed", peer)
        .filter { it.group == null }
        .distinctBy { it.publicUuid }
        .sortedByDescending { it.ts }
        .take(10)
}
