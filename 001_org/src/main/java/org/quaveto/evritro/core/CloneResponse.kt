/*
 * Answers a clone request with raw bytes, serialized under a fixed Envelope name.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.CloneResponse")
data class CloneResponse(val bytes : ByteArray) : Envelope
