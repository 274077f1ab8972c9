/*
 * Builds the composable content for one timeline entry of a lazy list. It takes the item at the
 * index as a ChatMsg, checks whether the current user sent it, and passes TimelinePostRow a delete
 * action and a menu action. Both actions are remembered, so they are rebuilt only when one of
 * their inputs changes.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.TimelinePostRow
import org.quaveto.evritro.vm.AppState

// Renders one timeline post row of the lazy list.
class TimelineHistoryItemContent(
    private val items: List<*>,
    private val state: AppState,
    private val privateTl: Boolean,
    private val postsDelegate: MutableState<List<ChatMsg>>,
    private val albumLoadDelegate: MutableState<(suspend (String) -> ByteArray?)?>,
    private val isMe: Boolean,
    private val node: String,
    private val albumPhotoLoadDelegate: MutableState<(suspend (String) -> ByteArray?)?>,
    private val viewerDelegate: MutableState<Pair<List<ChatMedia>, String>?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, and the cast throws if that entry is not a ChatMsg.
        val post = items[index] as ChatMsg
        val me = state.isMe(post.from)
        val isPublic = !privateTl
        val onClick = remember(privateTl, state, post, postsDelegate) {
            DeletePostAction(privateTl, state, post, postsDelegate)
        }
        // The menu uses the class-level isMe flag, not the per-post me computed above.
        val onMenu = remember(
            albumLoadDelegate,
            isMe,
            state,
            node,
            albumPhotoLoadDelegate,
            viewerDelegate
        ) {
            TimelinePostMenuAction(
                isMe,
                state,
                node,
                albumLoadDelegate,
                albumPhotoLoadDelegate,
                viewerDelegate
            )
        }
        TimelinePostRow(state, post, me, onClick, onMenu, isPublic)
    }
}
