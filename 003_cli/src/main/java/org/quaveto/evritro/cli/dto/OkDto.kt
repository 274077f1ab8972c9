/*
 * Serializable reply with a success flag and an id that may be absent, defaulting to null.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class OkDto(val ok: Boolean, val id: String? = null)
