/*
 * Sends the ids already held, reads one timeline reply and returns its posts paired with its
 * present list.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.TimelineRequest
import org.quaveto.evritro.core.TimelineResponse

internal suspend fun fetchTimeline(
    bi: BiStream,
    have: List<String>,
): Pair<List<ChatMsg>, List<String>>? {
    FrameCodec.write(bi, TimelineRequest(have))
    // Any other reply type gives null.
    return (FrameCodec.read(bi) as? TimelineResponse)?.let { it.posts to it.present }
}
