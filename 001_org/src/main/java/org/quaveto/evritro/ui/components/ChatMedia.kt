package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip

/** A media item in the chat, identified by [id], holding a photo or a video. */
data class ChatMedia(
    val id: String,
    val photo: Photo? = null,
    val video: VideoClip? = null,
)
