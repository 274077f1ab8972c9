package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import computer.iroh.Connection

import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec

/** [CallSignalChannel] over one bi-stream of its own connection; closing it closes the connection. */
internal class CallSignalChannelImpl(
    private val bi: BiStream,
    private val conn: Connection,
) : CallSignalChannel {
    override suspend fun send(envelope: Envelope) {
        FrameCodec.write(bi, envelope)
    }

    override suspend fun close() {
        runCatching { conn.close(0uL, "call signal closed".encodeToByteArray()) }
    }
}
