package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import kotlinx.coroutines.withTimeout

import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.MediaPart

// Writes one media chunk, then waits up to 30 s for its acknowledgement.
class MediaPartSender(
    private val tid: String,
    private val seq: Int,
    private val total: Int,
    private val bytes: ByteArray,
) {
    suspend operator fun invoke(bi: BiStream) {
        FrameCodec.write(bi, MediaPart(tid, seq, total, bytes))
        // Only the ack wait is timed, not the write; on expiry TimeoutCancellationException
        // reaches the caller.
        withTimeout(30_000) {
            AwaitMediaPartAck(bi, tid, seq)()
        }
    }
}
