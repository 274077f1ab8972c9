/*
 * Requests one timeline page by sending beforeTs, limit and the held ids in one frame, then reads
 * one reply.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.TimelinePageRequest
import org.quaveto.evritro.core.TimelinePageResponse

internal suspend fun fetchTimelinePage(
    bi: BiStream,
    beforeTs: Long,
    limit: Int,
    have: List<String>,
): Pair<List<ChatMsg>, Boolean>? {
    FrameCodec.write(bi, TimelinePageRequest(beforeTs, limit, have))
    // Returns posts with hasMore, or null when the reply is not a TimelinePageResponse.
    return (FrameCodec.read(bi) as? TimelinePageResponse)?.let { it.posts to it.hasMore }
}
