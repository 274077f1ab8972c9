/*
 * Records a manual erotic choice for the album, then saves it marked erotic.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

private suspend fun markAlbumErotic(state: AppState, album: Album) {
    state.setAlbumEroticManual(album.id, true)
    state.saveAlbum(album.copy(erotic = true))
}
