package org.quaveto.evritro.vm

/** Najde bytes videa podle jeho id: nejdřív vlastní post na zdi (`public`),
 *  pak — jen pro mě nebo sledujícího a jen když zeď nic nemá — post
 *  v `private_timeline`. Prázdné bytes se neberou; jinak zkusí media-tabulku
 *  `public` a nakonec — opět jen pro mě nebo sledujícího — `private_timeline`. */
internal suspend fun AppState.findVideoBytes(
    remote: String, videoId: String
): ByteArray? {
    val wallMsg = dbManager.messagesMeta("public")
        .firstOrNull { meta ->
            isMe(meta.from)
                    && !meta.deleted
                    && meta.video?.id == videoId
        }?.let { dbManager.message("public", it.publicUuid) }
        ?.video?.bytes
    val mayReadPrivate = remote == myNodeId || remote in _followers.value
    // Private posts are read only when the wall gave nothing; a wall hit with empty bytes still
    // skips them.
    val privateMsg = if (wallMsg == null && mayReadPrivate) {
        dbManager.messagesMeta("private_timeline")
            .firstOrNull { it.video?.id == videoId }
            ?.let { dbManager.message("private_timeline", it.publicUuid) }
            ?.video?.bytes
    } else null
    // Empty post bytes count as missing, so lookup falls to public media, then private media only
    // for me or a follower.
    return (wallMsg ?: privateMsg)
        ?.takeIf { it.isNotEmpty() }
        ?: dbManager.media("public", videoId)
        ?: if (mayReadPrivate) dbManager.media("private_timeline", videoId) else null
}
