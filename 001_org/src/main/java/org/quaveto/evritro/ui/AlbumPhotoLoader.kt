/*
 * Binds a received album's sender and id so photos load from state by id alone.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal class AlbumPhotoLoader(
    private val state: AppState,
    private val rec: AppState.ReceivedAlbum
) {
    suspend operator fun invoke(pid: String) = state.loadAlbumPhoto(rec.from, rec.album.id, pid)
}
