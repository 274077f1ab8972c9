/*
 * Moves a dragged gallery row within the photos or within the videos; a drag that crosses between
 * them or lands outside both changes nothing.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip

/** Map a LazyList drag from/to indices back into items (photos first, videos after). */
suspend fun galleryReorder(from: LazyListItemInfo, to: LazyListItemInfo, photos: MutableState<List<Photo>>, videos: MutableState<List<VideoClip>>) {
    // Subtracting one skips the list's first row, so row 1 is photo 0.
    val f = from.index - 1
    val t = to.index - 1
    val photoSize = photos.value.size
    if (f in 0 until photoSize && t in 0 until photoSize) {
        val list = photos.value.toMutableList()
        list.add(t, list.removeAt(f)); photos.value = list
    } else {
        // With 3 photos, row 5 gives t=4 and so video index 1.
        val fv = f - photoSize
        val tv = t - photoSize
        val videoSize = videos.value.size
        if (fv in 0 until videoSize && tv in 0 until videoSize) {
            val list = videos.value.toMutableList()
            list.add(tv, list.removeAt(fv)); videos.value = list
        }
    }
}
