package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.AlbumVideoRequest
import org.quaveto.evritro.core.AlbumVideoResponse
import org.quaveto.evritro.core.FrameCodec

/** Requests the bytes of one album video; null when the reply carries none.
 *  The reply must arrive within 60 seconds. */
suspend fun fetchAlbumVideo(
    bi: BiStream,
    albumId: String,
    videoId: String,
): ByteArray? {
    FrameCodec.write(bi, AlbumVideoRequest(albumId, videoId))
    // A late reply throws TimeoutCancellationException rather than returning null; a reply of
    // another type yields null.
    val resp =
        kotlinx.coroutines.withTimeout(60_000) { FrameCodec.read(bi) }
            as? AlbumVideoResponse
    return resp?.bytes?.takeIf { it.isNotEmpty() }
}
