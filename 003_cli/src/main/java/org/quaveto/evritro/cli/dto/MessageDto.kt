/*
 * Carries one message record for kotlinx.serialization, and only text and kind may be null.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageDto(
    val id: String,
    val from: String,
    val ts: Long,
    val text: String?,
    val mine: Boolean,
    val kind: String?,
    val media: Boolean
)
