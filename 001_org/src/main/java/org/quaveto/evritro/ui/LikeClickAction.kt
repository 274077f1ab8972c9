package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.toChatMedia
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.PostLikeItem
import org.quaveto.evritro.vm.postById

/**
 * Tap on a row of the likes list: liked media opens in the viewer, a
 * job in the jobs tab, a post in its group; otherwise the post is looked
 * up and, if it can't be reached, marked as not available.
 */
internal class LikeClickAction(
	private val state: AppState,
	private val item: PostLikeItem,
	private val posts: List<ChatMsg>,
	private val scope: CoroutineScope,
	private val myProf: State<Profile>,
	private val myAlbums: State<List<Album>>,
	private val viewer: MutableState<Pair<List<ChatMedia>, String>?>,
	private val myPrivatePosts: State<List<ChatMsg>>,
	private val goneAt: MutableState<Long?>,
) : (() -> Unit) {

	override fun invoke() {
		// Marked seen before any lookup, so the event is cleared even when the post turns out to
		// be unavailable.
		state.markEventSeen("like:${item.postId}|${item.peer}")
		val album = mediaForLike(posts, myProf, myAlbums, item.postId)
		val source = posts.firstOrNull { it.publicUuid == item.postId }
		when {
			// Media is checked first, so a liked album opens in the viewer even if its post is
			// also in the list.
			album != null -> viewer.value = album
			// Jobs are checked before plain posts; "|likes" is appended after the uuid.
			source?.job != null ->
				DeepLinks.openJob.value = "${source.publicUuid}|likes"
			source != null -> {
				val priv = myPrivatePosts.value
				DeepLinks.openGroupMsg.value = "${likeTargetGroup(source, priv)}|${source.publicUuid}"
			}
			else -> scope.launch {
				// Not in the local list: look the post up, then fall back
				// to my own albums.
				val found = state.postById(item.postId)
				// Albums are searched only when no post is found, so a found but deleted post ends
				// as "not available".
				val myAlbum = if (found == null) state.myAlbumWithMedia(item.postId) else null
				when {
					found?.job != null ->
						DeepLinks.openJob.value = "${found.publicUuid}|likes"
					found != null && !found.deleted ->
						DeepLinks.openGroupMsg.value =
							"${likeTargetGroup(found, myPrivatePosts.value)}|${found.publicUuid}"
					myAlbum != null ->
						viewer.value = myAlbum.toChatMedia() to item.postId
					// Deleted or unreachable post: "not available".
					else -> goneAt.value = nowMillis()
				}
			}
		}
	}
}
