/*
 * Envelope message that ends a call and carries a free-form reason string.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.CallEnd")
data class CallEnd(val reason: String) : Envelope
