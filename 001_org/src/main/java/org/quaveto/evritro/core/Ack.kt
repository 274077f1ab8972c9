/*
 * Delivery acknowledgement envelope carrying one msgId, serialized under a fixed SerialName.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.Ack")
data class Ack(val msgId: String) : Envelope
