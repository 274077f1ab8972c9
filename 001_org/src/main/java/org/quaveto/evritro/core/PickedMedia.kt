package org.quaveto.evritro.core

/** One item picked from the device's media: its [payload] is a [Photo] or a [VideoClip]. */
data class PickedMedia(val payload: Any)
