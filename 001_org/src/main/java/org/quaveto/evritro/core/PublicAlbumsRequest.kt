package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for the relay's public albums listing, answered with a
 * [PublicAlbumsResponse].
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.PublicAlbumsRequest")
public data object PublicAlbumsRequest : Envelope
