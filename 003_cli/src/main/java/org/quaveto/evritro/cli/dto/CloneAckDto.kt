/*
 * Kotlinx-serializable pair of required strings: a user code and a device code.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class CloneAckDto(
    val userCode: String,
    val deviceCode: String,
)
