package org.quaveto.evritro.vm

import kotlinx.coroutines.launch
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId

/** Sends the reaction tallies (not who reacted) of an own post to peers. */
internal suspend fun AppState.pushReactionCounts(postId: String) {
    // A blank id can match no stored post, so nothing is sent.
    if (postId.isBlank()) return
    val postMsg = dbManager.messageMeta("public", postId)
    // A missing public row gives null, which never equals myNodeId.
    val minePublic = postMsg?.from == myNodeId
    // Any stored private-timeline row counts as own.
    val minePrivate = dbManager.messageMeta("private_timeline", postId) != null
    if (!minePublic && !minePrivate) return

    val likes = _postLikers.value.count { it.postId == postId }
    val dislikes = _postDislikers.value.count { it.postId == postId }
    val syncId = randomId()
    val msg = ChatMsg(
        publicUuid = syncId, from = myNodeId,
        text = "l:$postId|$likes\nn:$postId|$dislikes",
        kind = "public_sync", ts = nowMillis(),
    )
    // Own public posts go to every known peer (except self and banned ones);
    // private-timeline posts only to non-banned followers.
    val targets = if (minePublic) {
        seen.keys.filter { it != myNodeId && it !in banned }
    } else {
        _followers.value.filter { it !in banned }
    }
    for (peer in targets) {
        // Each peer gets its own coroutine, so the function returns before deliveries finish and
        // one slow peer does not hold back the others.
        scope.launch {
            pushReactionCountsTo(peer, msg)
        }
    }
}
