/*
 * Appends picked videos to an album and saves it, marking the album erotic with a toast when it
 * was not already and any new video looks erotic.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.pickVideos
import org.quaveto.evritro.core.videoLooksErotic
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_auto_erotic

internal suspend fun addPickedVideos(state: AppState, album: Album) {
    val picked = pickVideos()
    // An empty pick saves nothing.
    if (picked.isEmpty()) return
    var erotic = album.erotic
    if (!erotic && picked.any { videoLooksErotic(it) }) {
        erotic = true
        AppToast.show(Res.string.album_auto_erotic)
    }
    state.saveAlbum(album.copy(videos = album.videos + picked, erotic = erotic))
}
