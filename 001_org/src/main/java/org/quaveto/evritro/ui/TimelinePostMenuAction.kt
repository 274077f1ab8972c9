package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.vm.AppState

/**
 * A tap on a timeline post's media: the viewer opens at [startId], with the loaders of the media's
 * bytes: an album's from its owner [node] (own ones from the store), a post's video from its author.
 */
internal class TimelinePostMenuAction(
    private val isMe: Boolean,
    private val state: AppState,
    private val node: String,
    private val albumLoadD: MutableState<(suspend (String) -> ByteArray?)?>,
    private val albumPhotoLoadD: MutableState<(suspend (String) -> ByteArray?)?>,
    private val viewerD: MutableState<Pair<List<ChatMedia>, String>?>,
) : (List<ChatMedia>, String, Album?) -> Unit {
    override fun invoke(media: List<ChatMedia>, startId: String, album: Album?) {
        albumLoadD.value = when {
            album == null -> { vid -> state.loadPostVideo(node, vid) }
            isMe -> { vid -> state.loadOwnPostMedia(vid) }
            else -> { vid -> state.loadAlbumVideo(node, album.id, vid) }
        }
        albumPhotoLoadD.value = when {
            album == null -> null
            isMe -> { id -> state.loadPostImage(id) }
            else -> { id -> state.loadAlbumPhoto(node, album.id, id) }
        }
        viewerD.value = media to startId
    }
}
