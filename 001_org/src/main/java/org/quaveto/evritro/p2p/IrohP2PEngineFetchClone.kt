/*
 * Writes a clone request to the stream, then reads one reply frame and returns its bytes; a
 * non-clone reply or null or empty bytes gives null.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import kotlinx.coroutines.withTimeout
import org.quaveto.evritro.core.CloneRequest
import org.quaveto.evritro.core.CloneResponse
import org.quaveto.evritro.core.FrameCodec

internal suspend fun IrohP2PEngine.fetchClone(bi: BiStream): ByteArray? {
    FrameCodec.write(bi, CloneRequest)
    // A reply slower than 120 seconds makes withTimeout throw rather than return null.
    return when (val resp = withTimeout(120_000) { FrameCodec.read(bi) }) {
        is CloneResponse -> resp.bytes?.takeIf { it.isNotEmpty() }
        else -> null
    }
}
