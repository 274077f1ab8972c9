/*
 * Sets the shared viewer states to show one video of a post: a video loader bound to the post's
 * sender, the owner, the post, and a one-item media list paired with that video's id as the start
 * item.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.vm.AppState

private class OpenVideoViewer(
    private val post: ChatMsg,
    private val video: VideoClip,
    private val state: AppState,
    private val viewerLoadState: MutableState<(suspend (String) -> ByteArray?)?>,
    private val viewerPhotoLoadState: MutableState<(suspend (String) -> ByteArray?)?>,
    private val viewerOwnerState: MutableState<String?>,
    private val viewerPostState: MutableState<ChatMsg?>,
    private val viewerState: MutableState<Pair<List<ChatMedia>, String>?>
) : () -> Unit {
    override fun invoke() {
        viewerLoadState.value = PostVideoLoader(state = state, post = post)
        // Clears the photo loader, since this list holds only a video.
        viewerPhotoLoadState.value = null
        // The owner is only kept for posts of other users
        viewerOwnerState.value = post.from.takeUnless { state.isMe(it) }
        viewerPostState.value = post
        // The pair's second value is the id selected first.
        viewerState.value = listOf(
            ChatMedia(id = video.id, video = video)
        ) to video.id
    }
}
