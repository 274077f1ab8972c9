/*
 * Reads the next framed Envelope of a takeover reply, which may be null.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec

internal suspend fun readTakeoverNext(bi: BiStream): Envelope? =
    FrameCodec.read(bi)
