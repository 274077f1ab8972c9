package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.MediaPartAck

// Reads the next frame and fails unless it acknowledges chunk tid/seq.
class AwaitMediaPartAck(
    private val bi: BiStream,
    private val tid: String,
    private val seq: Int,
) {
    /**
     * Any other frame, including an ack for another tid or seq, fails; the read frame is consumed
     * either way.
     */
    suspend operator fun invoke() {
        val resp = FrameCodec.read(bi)
        check(resp is MediaPartAck && resp.tid == tid && resp.seq == seq) {
            "chybí ack kusu $tid/$seq"
        }
    }
}
