/*
 * Serializable heartbeat request whose four string fields are all required when decoding.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatRequestDto(
    val userCode: String,
    val deviceCode: String,
    val mode: String,
    val node: String
)
