/*
 * Asks the peer for piece tid/seq over the stream, waits up to 30 seconds for the reply, and
 * re-emits a MediaPart reply as PeerEvent.MediaPart tagged with `to`.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import kotlinx.coroutines.withTimeout

import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.MediaPart
import org.quaveto.evritro.core.MediaPartRequest

/** Stažení kusu: žádost ven, zpět MediaPart; jiná odpověď je chyba. */
internal suspend fun IrohP2PEngine.exchangeMediaPart(
    bi: BiStream,
    tid: String,
    seq: Int,
    to: String,
) {
    FrameCodec.write(bi, MediaPartRequest(tid, seq))
    // A null reply (nothing read) or any other envelope type falls to the else branch and throws.
    when (val resp =
        withTimeout(30_000L) { readMediaPartResponse(bi) }
    ) {
        is MediaPart ->
            _events.emit(
                PeerEvent.MediaPart(to, resp.tid, resp.seq, resp.total, resp.bytes),
            )
        else -> error("zdroj kus $tid/$seq nevydal")
    }
}
