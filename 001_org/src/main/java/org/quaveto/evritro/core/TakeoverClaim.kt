package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Asks a peer to hand over its link.
 *
 * [deviceName]/[deviceKind] identify the requesting device; [deviceKind] is
 * optional.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TakeoverClaim")
data class TakeoverClaim(
    val deviceName: String,
    val deviceKind: String? = null,
) : Envelope
