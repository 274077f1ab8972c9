/*
 * Wraps an optional name that defaults to null, so decoded input may omit it.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable data class DeviceStartRequestDto(
    val name: String? = null
)
