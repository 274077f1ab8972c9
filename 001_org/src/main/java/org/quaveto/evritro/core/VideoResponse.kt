/*
 * Serializable Envelope subtype pairing a string id with raw bytes, tagged by a fixed serial name.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.VideoResponse")
data class VideoResponse(
    val id: String,
    val bytes: ByteArray,
) : Envelope
