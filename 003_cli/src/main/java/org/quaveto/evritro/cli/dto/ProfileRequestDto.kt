/*
 * Serializable profile request with a required name; the photo, preference and age fields are
 * optional and default to null.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProfileRequestDto(
    val name: String,
    val photoBase64: String? = null,
    val photoMime: String? = null,
    val prefs: String? = null,
    val lookingFor: String? = null,
    val age: Int? = null
)
