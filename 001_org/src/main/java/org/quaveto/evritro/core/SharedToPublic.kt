package org.quaveto.evritro.core

/**
 * A share received from the system share sheet: optional [text], an optional photo in
 * [imageBytes], further photos in [albumImages] (empty by default) and an optional [video] clip.
 */
data class SharedToPublic(
    val text: String?,
    val imageBytes: ByteArray?,
    val albumImages: List<ByteArray> = emptyList(),
    val video: VideoClip? = null,
)
