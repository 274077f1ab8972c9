/*
 * Removes one photo from an album when invoked: the filtered list is saved at once, then the
 * erotic flag is checked again in a coroutine on the given scope.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.vm.AppState

internal class AlbumRemovePhoto(
    private val state: AppState,
    private val album: Album,
    private val scope: CoroutineScope,
    private val photosOrder: MutableState<List<Photo>>,
    private val ph: Photo,
    private val videosOrder: MutableState<List<VideoClip>>,
    private val promoOwner: Boolean
) : () -> Unit {
    override
    fun invoke() {
        // Matches by id, so every entry with that id is removed; removing the last photo leaves an
        // empty list.
        val remaining = photosOrder.value.filterNot { it.id == ph.id }
        state.saveAlbum(album.copy(photos = remaining, videos = videosOrder.value))
        scope.launch {
            albumEroticUpdate(state, remaining, album, promoOwner, videosOrder)
        }
    }
}
