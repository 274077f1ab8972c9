/*
 * Carries a serializable video clip, with its bytes and each thumbnail frame passing through
 * Base64ByteArraySerializer.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class VideoClip(
    val id: String,
    @Serializable(with = Base64ByteArraySerializer::class)
    val bytes: ByteArray,
    val mime: String = "video/mp4",
    val thumbFrames: List<
            @Serializable(with = Base64ByteArraySerializer::class)
            ByteArray
            > = emptyList(),
    val erotic: Boolean = false,
) {
    // Clips are identified by their id alone, not by their content.
    override fun equals(other: Any?): Boolean =
        other is VideoClip && other.id == id

    /**
     * Hashing the id alone matches equals, so clips that share an id collapse into one set entry.
     */
    override fun hashCode(): Int = id.hashCode()
}
