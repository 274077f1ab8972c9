/*
 * Asks the peer for one album photo's bytes and reads a single reply frame, with no timeout.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.AlbumPhotoRequest
import org.quaveto.evritro.core.AlbumPhotoResponse
import org.quaveto.evritro.core.FrameCodec

suspend fun fetchAlbumPhoto(
    bi: BiStream,
    albumId: String,
    photoId: String,
): ByteArray? {
    FrameCodec.write(bi, AlbumPhotoRequest(albumId, photoId))
    val resp = FrameCodec.read(bi) as? AlbumPhotoResponse
    // A reply of another type, with null bytes or zero bytes, yields null.
    return resp?.bytes?.takeIf { it.isNotEmpty() }
}
