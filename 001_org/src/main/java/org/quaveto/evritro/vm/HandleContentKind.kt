/*
 * Runs one step of a content sync exchange: an offer may trigger a request, a request returns
 * record windows.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.nowMillis

internal suspend fun AppState.handleContentKind(
    kind: String, from: String, payload: String
) {
    // Unknown kinds are ignored.
    when (kind) {
        "content_sync" -> {
            // Only fire a content_req if we are not in backoff for this peer.
            val now = nowMillis()
            // A peer with no backoff entry counts as ready.
            val until = contentSyncBackoffUntil[from] ?: 0L
            if (now >= until) {
                val want = contentProvider.handleOffer(payload)
                // A null answer means nothing is wanted.
                if (want != null) sendContentKind(from, "content_req", want)
            }
        }

        "content_req" ->
            contentProvider.handleRequest(payload).forEach { window ->
                sendContentKind(from, "content_rec", window)
            }

        "content_rec" -> contentProvider.handleRecords(payload)
    }
}
