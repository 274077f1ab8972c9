package org.quaveto.evritro.vm

import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.publicAlive

// The user's own ten most recent public messages, newest first.
internal suspend fun AppState.recentPublicMessages() =
    dbManager
        .messagesMeta("public")
        .filter { it.group == null && !it.deleted }
        .filter { isMe(it.from) }
        // With the timeline TTL on, only messages that are still alive stay.
        .filter { !(_timelineTtl.value && !publicAlive(it, nowMillis())) }
        // One entry per public post.
        .distinctBy { it.publicUuid }
        .sortedByDescending { it.ts }
        .take(10)
        .map { withPostMedia(it) }
