/*
 * Serializable Envelope message that carries the raw bytes of the photo named by id, answering a
 * PhotoRequest with the same id.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.PhotoResponse")
data class PhotoResponse(
    val id: String,
    val bytes: ByteArray
) : Envelope
