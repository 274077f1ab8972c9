/*
 * Envelope variant carrying one nodeId; its fixed SerialName identifies it in polymorphic
 * serialization.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.AddrRequest")
data class AddrRequest(val nodeId: String) : Envelope
