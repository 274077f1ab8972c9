/*
 * Records another owner's album as opened, once per grant key, and saves the whole collection
 * newline-joined under albums_opened.
 */
package org.quaveto.evritro.vm

internal suspend fun AppState.markAlbumOpenedAndPersist(
    owner: String,
    albumId: String
) {
    val norm = albumId
    if (owner == myNodeId || norm.isBlank()) return
    val key = grantKey(owner, norm)
    if (_openedAlbums.value.contains(key)) return
    _openedAlbums.value += key
    dbManager.putValue("albums_opened", _openedAlbums.value.joinToString("\n"))
}
