package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Acknowledges a chunk of a transfer. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.MediaPartAck")
public data class MediaPartAck(val tid: String, val seq: Int) : Envelope
