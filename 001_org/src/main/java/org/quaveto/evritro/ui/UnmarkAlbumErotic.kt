/*
 * Records a manual non-erotic choice for the album, then saves it with the flag cleared.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

private suspend fun unmarkAlbumErotic(state: AppState, album: Album) {
    state.setAlbumEroticManual(album.id, false)
    state.saveAlbum(album.copy(erotic = false))
}
