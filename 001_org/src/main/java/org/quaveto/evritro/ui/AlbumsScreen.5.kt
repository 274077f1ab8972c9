package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_erotic_promo_only
import evritro.shared.generated.resources.close
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyGridState

// Saves the album with the current photo and video order.
private fun persistAlbumOrder(
    state: AppState,
    album: Album,
    photosOrder: MutableState<List<Photo>>,
    videosOrder: MutableState<List<VideoClip>>,
): Job = state.saveAlbum(album.copy(photos = photosOrder.value, videos = videosOrder.value))

// Turning the erotic flag off is only allowed for promo owners; others get a toast.
private fun onAlbumEroticChanged(
    scope: CoroutineScope,
    promoOwner: Boolean,
    state: AppState,
    album: Album,
    on: Boolean,
) {
    // Switching the flag on needs no promo check; only switching it off is limited to promo
    // owners.
    if (on) {
        scope.launch { state.setAlbumErotic(album, true) }
    } else if (promoOwner) {
        scope.launch { state.setAlbumErotic(album, false) }
    } else {
        AppToast.show(Res.string.album_erotic_promo_only)
    }
}

// Making an album public needs the PublicAlbums feature; otherwise the subscription sheet opens.
private fun onAlbumPublicChanged(
    state: AppState,
    album: Album,
    showSubs: MutableState<Boolean>,
    on: Boolean,
) {
    // Only turning public on is gated by the feature; turning it off always saves straight away.
    if (on && !state.featureUnlocked(PaidFeature.PublicAlbums)) {
        showSubs.value = true
    } else {
        state.saveAlbum(album.copy(isPublic = on))
    }
}

private fun LazyGridScope.albumDetailGrid(
    scope: CoroutineScope,
    album: Album,
    state: AppState,
    photosOrder: MutableState<List<Photo>>,
    reorder: ReorderableLazyGridState,
    videosOrder: MutableState<List<VideoClip>>,
    promoOwner: Boolean,
    viewerId: MutableState<String?>,
) {
    // This tile is not wrapped in ReorderableItem, so it cannot be dragged and stays in front of
    // all media.
    item(key = "add") {
        AlbumAddItem(scope, album, state)
    }
    // Photo ids, video ids and "add" share one key space in this grid; an id present in both lists
    // would give duplicate lazy keys, which Compose rejects.
    items(photosOrder.value, key = { it.id }) { tile ->
        PhotoGridItem(tile, reorder, state, photosOrder, album, videosOrder, scope, promoOwner, viewerId)
    }
    items(videosOrder.value, key = { it.id }) { tile ->
        VideoGridItem(tile, reorder, videosOrder, state, album, photosOrder, scope, promoOwner, viewerId)
    }
}

@Composable
private fun LazyGridItemScope.PhotoGridItem(
    tile: Photo,
    reorder: ReorderableLazyGridState,
    state: AppState,
    photosOrder: MutableState<List<Photo>>,
    album: Album,
    videosOrder: MutableState<List<VideoClip>>,
    scope: CoroutineScope,
    promoOwner: Boolean,
    viewerId: MutableState<String?>,
) {
    // The ReorderableItem key must equal the grid item key so the drag follows this tile. Removal
    // filters the local list before the store call is launched, so the tile vanishes without
    // waiting for it. A finished drag saves both lists, so moving a photo also writes the current
    // video order.
    ReorderableItem(reorder, key = tile.id) {
        AlbumMediaTile(
            thumb = readThumbCache()[tile.id],
            isVideo = false,
            onClick = { viewerId.value = tile.id },
            onRemove = {
                photosOrder.value = photosOrder.value.filter { p -> p.id != tile.id }
                scope.launch { state.removePhotoFromAlbum(album, tile.id) }
            },
            modifier = Modifier.longPressDraggableHandle(
                onDragStopped = { persistAlbumOrder(state, album, photosOrder, videosOrder) },
            ),
        )
    }
}

@Composable
private fun LazyGridItemScope.VideoGridItem(
    tile: VideoClip,
    reorder: ReorderableLazyGridState,
    videosOrder: MutableState<List<VideoClip>>,
    state: AppState,
    album: Album,
    photosOrder: MutableState<List<Photo>>,
    scope: CoroutineScope,
    promoOwner: Boolean,
    viewerId: MutableState<String?>,
) {
    // As with photos, removal updates videosOrder first, and a finished drag saves the photo order
    // along with the video order.
    ReorderableItem(reorder, key = tile.id) {
        AlbumMediaTile(
            thumb = readVideoCache()[tile.id],
            isVideo = true,
            onClick = { viewerId.value = tile.id },
            onRemove = {
                videosOrder.value = videosOrder.value.filter { v -> v.id != tile.id }
                scope.launch { state.removeVideoFromAlbum(album, tile.id) }
            },
            modifier = Modifier.longPressDraggableHandle(
                onDragStopped = { persistAlbumOrder(state, album, photosOrder, videosOrder) },
            ),
        )
    }
}

@Composable
private fun AlbumAddItem(scope: CoroutineScope, album: Album, state: AppState) {
    // First tile of the grid: adds media to the album.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(EvritroColors.Card)
            .border(1.dp, EvritroColors.Primary, RoundedCornerShape(8.dp))
            .clickable { scope.launch { state.chooseAddSource(album) } },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.AddPhotoAlternate,
            contentDescription = stringResource(Res.string.close),
            tint = EvritroColors.Primary,
            modifier = Modifier.size(36.dp),
        )
    }
}
