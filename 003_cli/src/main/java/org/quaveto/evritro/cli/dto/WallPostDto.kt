/*
 * Holds one wall post record, in which text and group are the only nullable fields.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized keys, so renaming one changes the format.
 */
@Serializable
data class WallPostDto(
    val id: String,
    val from: String,
    val name: String,
    val ts: Long,
    val text: String?,
    val mine: Boolean,
    val image: Boolean,
    val video: Boolean,
    val album: Boolean,
    val alert: Boolean,
    val group: String?
)
