package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Answer to [PublicAlbumsRequest]: the full albums listing. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.PublicAlbumsResponse")
public data class PublicAlbumsResponse(val albums: List<Album>) : Envelope
