/*
 * Serializable heartbeat reply carrying a status string; cloneReady falls back to false when
 * absent.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatDto(
    val status: String,
    val cloneReady: Boolean = false
)
