/*
 * Envelope message carrying one ICE candidate: its SDP line plus the media-section id and m-line
 * index it applies to.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.CallIceCandidate")
data class CallIceCandidate(
    val sdpMid: String,
    val sdpMLineIndex: Int,
    val sdp: String
) : Envelope
