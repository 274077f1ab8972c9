/*
 * Envelope message holding an SDP answer, serialized under a fixed serial name rather than its
 * class name.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.CallAnswer")
data class CallAnswer(
    val sdp: String
) : Envelope
