/*
 * Carries one status string as a kotlinx.serialization data class.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable data class DevicePollDto(
    val status: String
)
