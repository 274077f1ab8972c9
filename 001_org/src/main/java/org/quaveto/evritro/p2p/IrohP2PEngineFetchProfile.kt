/*
 * Sends a profile request and returns the profile carried by the reply, or null when the peer
 * answers with another frame type.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.ProfileRequest
import org.quaveto.evritro.core.ProfileResponse

internal suspend fun IrohP2PEngine.fetchProfile(bi: BiStream): Profile? {
    FrameCodec.write(bi, ProfileRequest)
    return (FrameCodec.read(bi) as? ProfileResponse)?.profile
}
