/*
 * Draws one photo tile inside an album's reorderable grid. The class holds the photo, the album
 * and the shared photo and video order states. Its composable builds the tile's bytes state and
 * starts loading the bytes. It then gives AlbumMediaTile three callbacks: open the viewer, remove
 * the photo through AlbumRemovePhoto, and save the order through AlbumPersistOrder when a
 * long-press drag stops.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.vm.AppState
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class AlbumDetailPhotoItem(
    private val ph: Photo,
    private val state: AppState,
    private val photosOrder: MutableState<List<Photo>>,
    private val album: Album,
    private val videosOrder: MutableState<List<VideoClip>>,
    private val scope: CoroutineScope,
    private val promoOwner: Boolean,
    private val viewerId: MutableState<String?>
) {
    /**
     * Declared on ReorderableCollectionItemScope so that longPressDraggableHandle can be used in
     * the tile's modifier.
     */
    @Composable
    fun ReorderableCollectionItemScope.invoke(isDragging: Boolean) {
        // Starts from the photo's in-memory bytes, or null when they are empty; keyed on ph.id so
        // a different photo in this slot gets fresh state.
        val phBytes = remember(ph.id) { mutableStateOf(ph.bytes.takeIf { it.isNotEmpty() }) }
        // Also keyed on ph.id, so loading runs again only when the photo changes.
        LaunchedEffect(ph.id) {
            loadPhotoBytes(state, ph, phBytes)
        }
        val bs by phBytes
        val viewerAction = remember(ph) {
            AlbumPhotoViewerAction(ph, viewerId)
        }
        val removeAction = remember(photosOrder, ph, state, album, videosOrder, scope, promoOwner) {
            AlbumRemovePhoto(state, album, scope, photosOrder, ph, videosOrder, promoOwner)
        }
        val persist = remember(state, album, photosOrder, videosOrder) {
            AlbumPersistOrder(state, album, photosOrder, videosOrder)
        }
        AlbumMediaTile(
            bytes = bs,
            isVideo = false,
            onTapViewer = viewerAction,
            onRemove = removeAction,
            modifier = Modifier.longPressDraggableHandle(
                onDragStopped = persist
            )
        )
    }

}
