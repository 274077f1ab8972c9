/*
 * Serializable paired-device record; when decoding, only userCode and name must be present, and
 * the other fields take their defaults.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class CliPairedDevice(
    val userCode: String,
    val name: String,
    val approvedAt: Long = 0,
    val lastSeen: Long = 0,
    val mode: String = "",
    val online: Boolean = false,
    val cloned: Boolean = false,
)
