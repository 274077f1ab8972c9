/*
 * Serializable mode record where company and worker default to null when absent from input.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class ModeDto(
    val mode: String,
    val company: String? = null,
    val worker: String? = null
)
