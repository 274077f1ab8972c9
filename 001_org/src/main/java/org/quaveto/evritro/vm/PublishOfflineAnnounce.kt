package org.quaveto.evritro.vm

// jednorázově ohlásí přes discovery announce s `offline=true`
internal suspend fun AppState.publishOfflineAnnounce() = runCatching {
    // runCatching turns a publish failure into a failed Result; a null discovery gives success
    // with null.
    discovery?.publish(myAnnounce(offline = true))
}
