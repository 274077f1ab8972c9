package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Asks for a specific chunk of a transfer. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.MediaPartRequest")
public data class MediaPartRequest(val tid: String, val seq: Int) : Envelope
