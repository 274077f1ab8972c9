package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.pickVideos
import org.quaveto.evritro.vm.AppState

/**
 * What the "send some videos" button does. Mirrors [pickAndSendPhotos]:
 * one video is sent on its own, two or more go to [attachManyAsAlbum].
 */
suspend fun pickAndSendVideos(
    state: AppState,
    onPick: (Photo) -> Unit,
    onPickVideo: (VideoClip) -> Unit,
    onPickAlbum: (Album) -> Unit
) {
    // A single pick and a many pick come from the same call, told apart
    // by the length of the returned list.
    val picked = pickVideos()
    when {
        // Clips are passed on as returned; unlike photos, no new id is assigned here.
        picked.size == 1 -> onPickVideo(picked.first())
        // Photos stay empty here. An empty list matches neither branch, so nothing is sent.
        picked.size > 1 -> attachManyAsAlbum(
            state = state,
            photos = emptyList(),
            videos = picked,
            onPick = onPick,
            onPickVideo = onPickVideo,
            onPickAlbum = onPickAlbum
        )
    }
}
