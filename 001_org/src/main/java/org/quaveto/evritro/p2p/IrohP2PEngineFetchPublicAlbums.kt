/*
 * Requests the peer's public albums over an open stream with one write and one read.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.PublicAlbumsRequest
import org.quaveto.evritro.core.PublicAlbumsResponse

internal suspend fun IrohP2PEngine.fetchPublicAlbums(bi: BiStream): List<Album> {
    FrameCodec.write(bi, PublicAlbumsRequest)
    // Any other reply type yields an empty list, so callers cannot tell a failed exchange from a
    // peer with no albums.
    return (FrameCodec.read(bi) as? PublicAlbumsResponse)?.albums ?: emptyList()
}
