package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/** One photo: [id] identifies it, [bytes] is the file content (serialized as
 *  Base64) and [mime] its type, defaulting to [DEFAULT_IMAGE_MIME] when
 *  omitted. */
@Serializable
data class Photo(
    val id: String,
    @Serializable(with = Base64ByteArraySerializer::class)
    val bytes: ByteArray,
    val mime: String = DEFAULT_IMAGE_MIME,
) {
    // ByteArray breaks data-class equality — photos compare by id only.
    override fun equals(other: Any?) = other is Photo && other.id == id
    /**
     * The hash uses only id to stay consistent with equals, so photos with the same id count as
     * equal in sets and maps.
     */
    override fun hashCode() = id.hashCode()
}
