package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.PostLikeItem

/** Likes list row: opens the liker's peer via [onOpen]. */
internal class LikePeerOpenAction(
	private val onOpen: (String) -> Unit,
	private val item: PostLikeItem,
) : (() -> Unit) {
	/**
	 * Passes the peer, not item.postId; opening the post is LikeClickAction's job.
	 */
	override fun invoke() = onOpen(item.peer)
}
