/*
 * Reads one envelope frame from the stream without writing anything first.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec

internal suspend fun readInboundAck(bi: BiStream): Envelope? {
    return FrameCodec.read(bi)
}
