/*
 * Requests one video by id and reads one reply carrying its bytes.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.VideoRequest
import org.quaveto.evritro.core.VideoResponse

internal suspend fun fetchVideo(bi: BiStream, videoId: String): ByteArray? {
    FrameCodec.write(bi, VideoRequest(videoId))
    // withTimeout throws TimeoutCancellationException after 60 seconds instead of returning null.
    val resp = withTimeout(60_000) {
        FrameCodec.read(bi)
    }
    // Empty bytes count as missing and give null.
    return (resp as? VideoResponse)?.bytes?.takeIf { it.isNotEmpty() }
}
