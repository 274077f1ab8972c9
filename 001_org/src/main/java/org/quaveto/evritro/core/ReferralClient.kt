package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * paid has a default, so encoded data lacking it decodes as a non-payer.
 */
@Serializable
data class ReferralClient(
    val node: String,           // the referred client's node id
    val ts: Long,               // millis
    val paid: Boolean = false,   // whether the referred client is a payer
)
