package org.quaveto.evritro.core

/** One file from the media picker: a [Photo] or a [VideoClip]. */
class PickedMedia(val payload: Any)
