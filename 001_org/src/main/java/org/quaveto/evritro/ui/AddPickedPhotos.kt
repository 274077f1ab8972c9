/*
 * Appends user-picked images to an album as photos with fresh ids and saves it, switching the
 * album to erotic with a toast when any new image scores at or above the threshold.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.NSFW_THRESHOLD
import org.quaveto.evritro.core.nsfwScore
import org.quaveto.evritro.core.nsfwSupported
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_auto_erotic

internal suspend fun addPickedPhotos(state: AppState, album: Album) {
    val picked = pickImages().map { Photo(randomId(), it) }
    // An empty pick leaves the album unsaved.
    if (picked.isEmpty()) return
    // Albums already erotic skip scoring.
    var erotic = album.erotic
    // A photo without a score counts as erotic.
    if (!erotic && nsfwSupported() &&
        picked.any { (nsfwScore(it.bytes) ?: 1f) >= NSFW_THRESHOLD }
    ) {
        erotic = true
        AppToast.show(Res.string.album_auto_erotic)
    }
    state.saveAlbum(album.copy(photos = album.photos + picked, erotic = erotic))
}
