/*
 * Requests one page of private timeline posts older than beforeTs, at most limit of them, and
 * returns the posts paired with whether more remain.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.PrivateTimelinePageRequest
import org.quaveto.evritro.core.PrivateTimelinePageResponse

internal suspend fun IrohP2PEngine.fetchPrivateTimelinePage(
    bi: BiStream,
    beforeTs: Long,
    limit: Int
): Pair<List<ChatMsg>, Boolean>? {
    FrameCodec.write(bi, PrivateTimelinePageRequest(beforeTs = beforeTs, limit = limit))
    // The read has no timeout, and any other reply frame gives null rather than an empty page.
    return (FrameCodec.read(bi) as? PrivateTimelinePageResponse)?.let { it.posts to it.hasMore }
}
