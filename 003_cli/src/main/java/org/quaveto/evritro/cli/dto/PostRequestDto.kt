/*
 * Serializable request body whose single field is a text string.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class PostRequestDto(val text: String)
