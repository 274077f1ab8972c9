/*
 * Defines a serializable Envelope message that carries one photo's raw bytes with the album and
 * photo IDs they belong to.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name identifies this class when it is decoded polymorphically as an Envelope.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.AlbumPhotoResponse")
data class AlbumPhotoResponse(
    val albumId: String,
    val photoId: String,
    val bytes: ByteArray
) : Envelope
