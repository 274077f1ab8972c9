package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Reply to [AlbumVideoRequest]. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.AlbumVideoResponse")
data class AlbumVideoResponse(
    val albumId: String,
    val videoId: String,
    val bytes: ByteArray,
) : Envelope
