/*
 * Sends a takeover claim naming this device over one stream, then waits for the peer's verdict.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.TakeoverAck
import org.quaveto.evritro.core.TakeoverClaim

suspend fun claimTakeover(
    bi: BiStream,
    deviceName: String,
    deviceKind: String?,
): Boolean {
    FrameCodec.write(bi, TakeoverClaim(deviceName, deviceKind))
    // Waiting past 20 seconds throws a cancellation instead of returning false.
    val resp = kotlinx.coroutines.withTimeout(20_000) { FrameCodec.read(bi) }
    // A reply of another type, or an ack with ok false, counts as refused.
    return (resp as? TakeoverAck)?.ok == true
}
