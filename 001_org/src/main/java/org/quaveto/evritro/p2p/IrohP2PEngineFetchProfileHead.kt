/*
 * Sends a head request but expects the same ProfileResponse frame as a full profile fetch; any
 * other reply gives null.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.ProfileHeadRequest
import org.quaveto.evritro.core.ProfileResponse

internal suspend fun IrohP2PEngine.fetchProfileHead(bi: BiStream): Profile? {
    FrameCodec.write(bi, ProfileHeadRequest)
    return (FrameCodec.read(bi) as? ProfileResponse)?.profile
}
