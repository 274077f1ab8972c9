/*
 * Finds a message by id in three named stores, returning the first hit.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

suspend fun AppState.postById(id: String): ChatMsg? {
    if (id.isBlank()) return null
    listOf(
        "public",
        "private_timeline",
        "private_feed"
    ).forEach { peer -> dbManager.message(peer, id)?.let { return it } }
    // Otherwise matches publicUuid in the cached timeline; a blank id returns null early.
    return dbManager.cachedTimeline(myNodeId, false, 10)
        .firstOrNull { it.publicUuid == id }
}
