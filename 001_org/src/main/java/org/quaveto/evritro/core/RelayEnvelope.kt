package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * Envelope handed to the relay: recipient [to], message [id], timestamp [ts] and payload [box].
 */
@Serializable
data class RelayEnvelope(
    val to: String,
    val id: String,
    val ts: Long,
    val box: String,
)
