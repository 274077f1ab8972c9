/*
 * Opens the media viewer for an album by filling Compose state holders with loaders, owner, post
 * and media list. Nothing is written when the album converts to no media.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.toChatMedia
import org.quaveto.evritro.vm.AppState

// extracted lambda of PublicFeed
internal class ViewerOpenAction(
    private val alb: Album,
    private val state: AppState,
    private val post: ChatMsg,
    private val viewerLoadDelegate: MutableState<suspend (String) -> ByteArray?>,
    private val viewerPhotoLoadDelegate: MutableState<suspend (String) -> ByteArray?>,
    private val viewerOwnerDelegate: MutableState<String?>,
    private val viewerPostDelegate: MutableState<ChatMsg?>,
    private val viewerDelegate: MutableState<Pair<List<ChatMedia>, String>?>,
) : () -> Unit {
    override fun invoke() = run {
        val medList = alb.toChatMedia()
        if (medList.isNotEmpty()) {
            viewerLoadDelegate.value = state.viewerLoadFor(post, alb)
            // The current user's own photos load through loadPostImage; anyone else's load from
            // the sender's album by album id and photo id.
            viewerPhotoLoadDelegate.value = if (state.isMe(post.from))
                { pid: String -> state.loadPostImage(pid) }
            else { pid: String -> state.loadAlbumPhoto(post.from, alb.id, pid) }
            val own = post.from
            // Owner stays null for the current user's own posts.
            viewerOwnerDelegate.value = if (!state.isMe(own)) own else null
            viewerPostDelegate.value = post
            // Pairs the media list with the first item's id as the starting selection.
            viewerDelegate.value = medList to medList.first().id
        }
    }

}
