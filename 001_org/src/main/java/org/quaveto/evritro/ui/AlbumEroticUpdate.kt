/*
 * After a removal, checks again whether the album's remaining photos and current videos count as
 * erotic. It saves the album only when that result differs from the stored flag and no keep rule
 * holds.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.albumContentErotic
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.vm.AppState

internal suspend fun albumEroticUpdate(
    state: AppState,
    remaining: List<Photo>,
    album: Album,
    promoOwner: Boolean,
    videosOrder: MutableState<List<VideoClip>>
) {
    val withBytes = state.withOwnAlbumBytes(remaining)
    val erotic = albumContentErotic(
        withBytes,
        videosOrder.value
    )
    // An erotic album stays erotic for the promo owner or when it was flagged by hand.
    val keepOn = when {
        !album.erotic -> false
        promoOwner -> true
        else -> state.isAlbumEroticManual(album.id)
    }
    // Example: stored flag true, not the promo owner, not set by hand, and content now false gives
    // keepOn false, so the album is saved as non-erotic.
    if (erotic != album.erotic && !keepOn) {
        state.saveAlbum(album.copy(photos = remaining, videos = videosOrder.value, erotic = erotic))
    }
}
