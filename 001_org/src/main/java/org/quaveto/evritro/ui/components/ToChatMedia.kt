package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.Album

/** Album → список [ChatMedia] (фото + видео медиа-группы). */
fun Album.toChatMedia(): List<ChatMedia> =
    photos.map { ChatMedia(id = it.id, photo = it) } +
        videos.map { ChatMedia(id = it.id, video = it) }
