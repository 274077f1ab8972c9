/*
 * Asks the peer for one photo by id on an open stream and returns its bytes, or null for a wrong
 * reply type or an empty payload.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.PhotoRequest
import org.quaveto.evritro.core.PhotoResponse

internal suspend fun IrohP2PEngine.fetchPhoto(bi: BiStream, photoId: String): ByteArray? {
    FrameCodec.write(bi, PhotoRequest(photoId))
    // A reply slower than 60 seconds throws instead of giving null.
    return when (val resp = withTimeout(60_000) { FrameCodec.read(bi) }) {
        is PhotoResponse -> resp.bytes?.takeIf { it.isNotEmpty() }
        else -> null
    }
}
