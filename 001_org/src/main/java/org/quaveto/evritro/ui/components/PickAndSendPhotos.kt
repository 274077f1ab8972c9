package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.ui.pickImages
import org.quaveto.evritro.vm.AppState

/**
 * What the "send some photos" button does once the user confirms their
 * picks.
 */
suspend fun pickAndSendPhotos(
    state: AppState,
    onPick: (Photo) -> Unit,
    onPickVideo: (VideoClip) -> Unit,
    onPickAlbum: (Album) -> Unit
) {
    // Ids are made only after the pick, one randomId() per entry, so an empty pick makes none.
    val picked = pickImages()
    // Videos stay empty here; the album path is shared with pickAndSendVideos.
    when {
        // A pick-list of one is a single photo, so it sends as one.
        picked.size == 1 -> onPick(Photo(randomId(), picked.first()))
        // Two or more is a batch, handed to [attachManyAsAlbum].
        picked.size > 1 -> attachManyAsAlbum(
            state = state,
            photos = picked.map { Photo(randomId(), it) },
            videos = emptyList(),
            onPick = onPick,
            onPickVideo = onPickVideo,
            onPickAlbum = onPickAlbum
        )
        // Empty: nothing was picked. Silent no-op.
    }
}
