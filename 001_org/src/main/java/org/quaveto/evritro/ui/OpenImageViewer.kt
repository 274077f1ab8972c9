/*
 * Fills the shared viewer states to show a single photo of a post: a photo loader, the owner, the
 * post, and a one-item media list paired with the id to start on; the media pair is assigned last.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.vm.AppState

private class OpenImageViewer(
    private val post: ChatMsg,
    private val photo: Photo,
    private val state: AppState,
    private val viewerPhotoLoadState: MutableState<(suspend (String) -> ByteArray?)?>,
    private val viewerOwnerState: MutableState<String?>,
    private val viewerPostState: MutableState<ChatMsg?>,
    private val viewerState: MutableState<Pair<List<ChatMedia>, String>?>
) : () -> Unit {
    override fun invoke() {
        // Photos are fetched from the post image store by photo id alone, with no owner or album.
        viewerPhotoLoadState.value = PostImageLoader(state)
        // The owner is only kept for posts of other users
        viewerOwnerState.value = post.from.takeUnless { state.isMe(it) }
        viewerPostState.value = post
        viewerState.value = listOf(
            ChatMedia(id = photo.id, photo = photo)
        ) to photo.id
    }
}
