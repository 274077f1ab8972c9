package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec

/** Přečte odpověď (ack) na odeslaný chat. */
internal suspend fun readChatAck(bi: BiStream): Envelope? =
    FrameCodec.read(bi)
