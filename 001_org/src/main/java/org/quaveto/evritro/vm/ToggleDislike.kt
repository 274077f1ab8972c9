package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

/** Toggles the dislike on [post] and tells its author. Own posts are ignored. */
internal suspend fun AppState.toggleDislikeBody(post: ChatMsg) {
    if (post.from == myNodeId) return
    // This one flag decides both the set change and the count direction.
    val was = post.publicUuid in _dislikedPosts.value
    // A disliked post can't stay liked: any prior like is revoked to its author
    // and dropped from the count before the dislike lands.
    if (!was && post.publicUuid in _likedPosts.value) {
        _likedPosts.value = _likedPosts.value - post.publicUuid
        dbManager.putValue("public_likes_out", _likedPosts.value.joinToString("\n"))
        val lcnt = _postLikeCounts.value[post.publicUuid] ?: 0
        _postLikeCounts.value = _postLikeCounts.value + (post.publicUuid to (lcnt - 1).coerceAtLeast(0))
        persistLikeCounts()
        sendReaction(post.from, "public_like_revoke", post.publicUuid, "1.0.55")
    }
    _dislikedPosts.value = if (was) _dislikedPosts.value - post.publicUuid else _dislikedPosts.value + post.publicUuid
    dbManager.putValue("disliked_posts", _dislikedPosts.value.joinToString("\n"))
    val cnt = _postDislikeCounts.value[post.publicUuid] ?: 0
    // The count never goes below 0: a revoke at 0 stays 0.
    _postDislikeCounts.value = _postDislikeCounts.value + (post.publicUuid to (if (was) cnt - 1 else cnt + 1).coerceAtLeast(0))
    persistDislikeCounts()
    // The author hears a revoke if the post was already disliked.
    sendReaction(post.from, if (was) "public_dislike_revoke" else "public_dislike", post.publicUuid, "1.0.83")
}
