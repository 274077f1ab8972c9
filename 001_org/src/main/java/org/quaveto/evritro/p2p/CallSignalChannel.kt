package org.quaveto.evritro.p2p

import org.quaveto.evritro.core.Envelope

/**
 * Streaming call-signaling channel to one peer: envelopes are sent one by one
 * over the same channel until it is closed.
 */
interface CallSignalChannel {
    suspend fun send(envelope: Envelope)
    /**
     * Ends the stream; send is meant only for before this call.
     */
    suspend fun close()
}
