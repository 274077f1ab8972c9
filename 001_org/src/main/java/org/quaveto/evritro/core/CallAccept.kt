package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Odpověď na hovor — SDP odpovídající (answer) strany. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.CallAccept")
data class CallAccept(val sdp: String) : Envelope
