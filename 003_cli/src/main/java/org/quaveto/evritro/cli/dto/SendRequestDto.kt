/*
 * Serializable request pairing a peer with text; both fields are required because neither has a
 * default.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendRequestDto(
    val peer: String,
    val text: String
)
