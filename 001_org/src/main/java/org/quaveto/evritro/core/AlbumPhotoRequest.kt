/*
 * Defines a serializable Envelope message that asks for one photo, identified by its album ID and
 * photo ID.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name identifies this class when it is serialized polymorphically as an
 * Envelope.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.AlbumPhotoRequest")
data class AlbumPhotoRequest(
    val albumId: String,
    val photoId: String
) : Envelope
