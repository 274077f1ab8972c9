/*
 * Wraps persistAlbumOrder as a plain () -> Unit so it can serve as the drag-stop callback; it
 * passes the state holders themselves, so the lists are whatever they hold when the drag ends.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.vm.AppState

internal class AlbumPersistOrder(
    private val state: AppState,
    private val album: Album,
    private val photosOrder: MutableState<List<Photo>>,
    private val videosOrder: MutableState<List<VideoClip>>
) : () -> Unit {
    override
    fun invoke() {
        persistAlbumOrder(state, album, photosOrder, videosOrder)
    }
}
