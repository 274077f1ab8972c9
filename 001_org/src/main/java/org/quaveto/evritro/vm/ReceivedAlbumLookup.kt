/*
 * Loads the non-deleted pubalbums message stored under the whole key and returns its album only
 * when the album id matches the text after the bar.
 */
package org.quaveto.evritro.vm

internal class ReceivedAlbumLookup(
    private val key: String,
    private val appState: AppState,
) {
    // The key has the form "peer|albumId".
    suspend operator fun invoke(): AppState.ReceivedAlbum? {
        // Without a bar, peer and albumId both equal the whole key.
        val peer = key.substringBefore("|")
        val albumId = key.substringAfter("|")
        val m = appState.dbManager.message("pubalbums", key)?.takeIf { !it.deleted }
        val a = m?.album?.takeIf { it.id == albumId }
        return if (a != null) AppState.ReceivedAlbum(peer, a, a.ts) else null
    }
}
