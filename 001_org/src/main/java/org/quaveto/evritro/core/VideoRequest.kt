/*
 * Requests a video by id, serialized as an Envelope subtype under a fixed SerialName.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.VideoRequest")
data class VideoRequest(val id: String) : Envelope
