package org.quaveto.evritro.vm

import kotlinx.coroutines.launch
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.randomId

/** Toggles a like on someone else's post; liking also clears an earlier dislike.
 *  Persists the liked and disliked sets and their counts, sends the reaction to
 *  the author and, unless the post is private, relays it to the other known peers. */
internal suspend fun AppState.toggleLikeBody(post: ChatMsg) {
    if (post.from == myNodeId) return
    val liked = _likedPosts.value.contains(post.publicUuid)
    // Liking a disliked post first withdraws the dislike, so a post is never in both the liked and
    // disliked sets.
    if (!liked && _dislikedPosts.value.contains(post.publicUuid)) {
        _dislikedPosts.value = _dislikedPosts.value - post.publicUuid
        dbManager.putValue("disliked_posts", _dislikedPosts.value.joinToString("\n"))
        val dcnt = _postDislikeCounts.value[post.publicUuid] ?: 0
        // Clamped at zero so a missing or already-zero count never goes negative.
        _postDislikeCounts.value = _postDislikeCounts.value + (post.publicUuid to (dcnt - 1).coerceAtLeast(0))
        persistDislikeCounts()
        sendReaction(post.from, "public_dislike_revoke", post.publicUuid, "1.0.83")
    }
    // `liked` was read before any change, so one value decides add or remove, the count direction
    // and the message kind.
    _likedPosts.value = if (liked) _likedPosts.value - post.publicUuid else _likedPosts.value + post.publicUuid
    dbManager.putValue("public_likes_out", _likedPosts.value.joinToString("\n"))
    val cnt = _postLikeCounts.value[post.publicUuid] ?: 0
    _postLikeCounts.value = _postLikeCounts.value + (post.publicUuid to (if (liked) cnt - 1 else cnt + 1).coerceAtLeast(0))
    persistLikeCounts()
    val kind = if (liked) "public_like_revoke" else "public_like"
    sendReaction(post.from, kind, post.publicUuid, "1.0.55")
    // Private posts are not relayed.
    if (!isPrivatePost(post.publicUuid)) {
        // The post uuid goes in `text` here, not a node id.
        val bridge = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = post.publicUuid, kind = kind,
            ts = org.quaveto.evritro.core.nowMillis(),
        )
        // Relay to every known peer except me, the author and banned peers.
        seen.keys
            .filter { it != myNodeId && it != post.from && it !in banned }
            .forEach { sub -> scope.launch { sendWireToPeer(sub, bridge) } }
    }
}
