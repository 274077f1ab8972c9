package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lightweight companion to [PublicAlbumsRequest] for the relay's public albums
 * listing.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.PublicAlbumsHeadRequest")
public data object PublicAlbumsHeadRequest : Envelope
