/*
 * Serializable record carrying one error string for kotlinx.serialization encoding and decoding.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDto(val error: String)
