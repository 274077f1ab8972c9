/*
 * Persists the seen albums as newline-joined text under the albums_seen key.
 */
package org.quaveto.evritro.vm

internal suspend fun AppState.saveSeenAlbums() {
    dbManager.putValue("albums_seen", _seenAlbums.value.joinToString("\n"))
}
