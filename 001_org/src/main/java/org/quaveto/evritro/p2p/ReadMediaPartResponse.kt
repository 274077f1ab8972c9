package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec

/** Přečte odpověď na žádost o kus. */
internal suspend fun readMediaPartResponse(bi: BiStream): Envelope? =
    FrameCodec.read(bi)
