package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ask the peer for a video inside an album. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.AlbumVideoRequest")
data class AlbumVideoRequest(
    val albumId: String,
    val videoId: String,
) : Envelope
