/*
 * Fills a thumbnail state with album photo bytes, using the own-album loader when isMe is true and
 * the node's album loader otherwise.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.vm.AppState

internal suspend fun loadProfileThumb(
    thumbPhotoId: String?,
    silhouetteOnly: Boolean,
    isMe: Boolean,
    state: AppState,
    node: String,
    alb: Album,
    thumbBytes: MutableState<ByteArray?>,
) {
    // Loads only once, and is skipped when bytes already exist, the id is null or silhouetteOnly
    // is set; a null result leaves the state null, so a later call tries again.
    if (thumbBytes.value == null && thumbPhotoId != null && !silhouetteOnly) {
        thumbBytes.value =
            if (isMe) {
                state.loadOwnAlbumPhoto(thumbPhotoId)
            } else {
                state.loadAlbumPhoto(node, alb.id, thumbPhotoId)
            }
    }
}
