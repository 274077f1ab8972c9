package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId

/** Toggles a like on a single media item of another user and persists the liked set.
 *  Owners whose announced app version is older than 1.0.59 get nothing; otherwise a
 *  photo_like / photo_like_revoke message is sent to the owner (queued in the outbox
 *  if sending fails) and fanned out to subnodes. */
internal suspend fun AppState.toggleMediaLikeBody(owner: String, mediaId: String) {
    if (owner == myNodeId || mediaId.isBlank()) return
    // Owner and media id are combined so the same media id from two owners stays distinct.
    val key = "$owner|$mediaId"
    val liked = key in _likedMedia.value
    _likedMedia.value = if (liked) _likedMedia.value - key else _likedMedia.value + key
    dbManager.putValue("media_likes_out", _likedMedia.value.joinToString("\n"))
    val ownerVer = _nearby.value.firstOrNull { it.announce.nodeId == owner }?.announce?.appVer
    // The liked set is already saved before this check. An owner missing from the nearby list has
    // no known version and is still sent the like.
    if (ownerVer != null && org.quaveto.evritro.core.isNewerVersion("1.0.59", ownerVer)) return
    val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = mediaId, kind = if (liked) "photo_like_revoke" else "photo_like", ts = nowMillis())
    val result = runCatching { (eventManager as org.quaveto.evritro.p2p.P2PEngine).sendChat(owner, msg) }
    // The outbox only gets the message on failure; the fan-out below runs either way.
    result.exceptionOrNull()?.let { queueOutbox(owner, msg) }
    fanoutToSubnodes(owner, msg)
}
