/*
 * Before the viewer state is set, two loaders are stored, chosen by post owner and album presence,
 * and then the media list is stored with its start id.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.vm.AppState

/** Open the fullscreen viewer over the post's media. [alb] non-null only
 *  for album posts; only those (and own posts) get a photo loader. */
internal class MediaViewerOpener(
    private val isMe: Boolean,
    private val state: AppState,
    private val node: String,
    private val albumLoadD: MutableState<(suspend (String) -> ByteArray?)?>,
    private val albumPhotoLoadD: MutableState<(suspend (String) -> ByteArray?)?>,
    private val viewerD: MutableState<Pair<List<ChatMedia>, String>?>
) : (List<ChatMedia>, String, Album?) -> Unit {
    override fun invoke(media: List<ChatMedia>, startId: String, alb: Album?) {
        // isMe is checked before alb, so an own album post still gets the own-media loaders.
        writeAlbumLoad(richTextD = albumLoadD, v = when {
            isMe -> LoadOwnMedia(state)
            alb != null -> LoadAlbumVideo(state, node, alb)
            else -> LoadPostVideo(state, node)
        })
        // A post by someone else that is not an album gets a video loader but a null photo loader.
        writeAlbumPhotoLoad(richTextD = albumPhotoLoadD, v = when {
            isMe -> LoadOwnPhoto(state)
            alb != null -> LoadAlbumPhoto(state, node, alb)
            else -> null
        })
        writeViewer(richTextD = viewerD, v = media to startId)
    }
}
