package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * Serializable reply payload; all four fields are required strings.
 */
@Serializable
data class ReplyPayload(
    val to: String,
    val qf: String,
    val q: String,
    val t: String,
)
