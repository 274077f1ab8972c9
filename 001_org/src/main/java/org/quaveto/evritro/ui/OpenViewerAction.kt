/*
 * Opens the media viewer for a post by writing shared Compose states: video and photo loaders,
 * owner, post, then the media list with its starting id.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.vm.AppState

internal class OpenViewerAction(
    private val appState: AppState,
    private val post: ChatMsg,
    private val viewerLoadDelegate: MutableState<(suspend (vid: String) -> ByteArray?)?>,
    private val viewerPhotoLoadDelegate: MutableState<(suspend (pid: String) -> ByteArray?)?>,
    private val viewerOwnerDelegate: MutableState<String?>,
    private val viewerPostDelegate: MutableState<ChatMsg?>,
    private val viewerDelegate: MutableState<Pair<List<ChatMedia>, String>?>
) : (List<ChatMedia>, String, Album?) -> Unit {
    override fun invoke(media: List<ChatMedia>, startId: String, alb: Album?) {
        viewerLoadDelegate.value =
            alb?.let { LoadAlbumVideo(appState, post, alb) }
                ?: LoadPostVideo(appState, post)
        // A photo loader is set only for album media from another user; otherwise it is cleared.
        viewerPhotoLoadDelegate.value =
            if (alb != null && !appState.isMe(post.from))
                LoadAlbumPhoto(appState, post, alb)
            else null
        val from = post.from
        // Owner stays null for the user's own posts.
        viewerOwnerDelegate.value = if (!appState.isMe(from)) {
            from
        } else {
            null
        }
        viewerPostDelegate.value = post
        // Written last, so the other states are already set when this one changes.
        viewerDelegate.value = media to startId
    }
}
