package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec

/** Přečte první obálku odpovědi při převzetí. */
internal suspend fun readTakeoverFirst(bi: BiStream): Envelope? =
    FrameCodec.read(bi)
