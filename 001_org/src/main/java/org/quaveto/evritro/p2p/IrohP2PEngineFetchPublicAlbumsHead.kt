/*
 * Writes one request frame to the stream, then reads one reply frame and extracts its album list.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.PublicAlbumsHeadRequest
import org.quaveto.evritro.core.PublicAlbumsResponse

internal suspend fun fetchPublicAlbumsHead(bi: BiStream): List<Album>? {
    FrameCodec.write(bi, PublicAlbumsHeadRequest)
    // Null if the reply is any other type.
    return (FrameCodec.read(bi) as? PublicAlbumsResponse)?.albums
}
