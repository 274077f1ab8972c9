/*
 * Reads one frame from the stream as a nullable Envelope, with no timeout.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec

suspend fun readEnvelope(bi: BiStream): Envelope? {
    return FrameCodec.read(bi)
}
