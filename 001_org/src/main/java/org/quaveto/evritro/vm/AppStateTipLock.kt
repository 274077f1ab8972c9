package org.quaveto.evritro.vm

/** Je výměna s peerem zamčená (viz `tipLockedFor`). */
internal suspend fun AppState.isTipLocked(peer: String): Boolean =
    tipLockedFor(peer)
