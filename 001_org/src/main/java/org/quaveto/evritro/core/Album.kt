/*
 * Holds a serializable album of photos and videos, plus helpers that return copies with media
 * bytes emptied.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class Album(
    val id: String,
    val name: String,
    val photos: List<Photo> = emptyList(),
    val videos: List<VideoClip> = emptyList(),
    val hideAfterSeen: Boolean = false,
    val `public`: Boolean = false,
    val erotic: Boolean = false,
    val ts: Long,
)

fun Album.withoutVideoBytes() = copy(videos = videos.map { it.copy(bytes = ByteArray(0)) })

fun Album.headOnly(thumb: (ByteArray) -> ByteArray? = { null }): Album {
    // Only the first photo keeps full bytes; each later one gets thumb's result, or an empty array
    // when thumb returns null, as the default does.
    val newPhotos = photos.mapIndexed { i, p ->
        if (i == 0) p else p.copy(bytes = thumb(p.bytes) ?: ByteArray(0))
    }
    val newVideos = videos.map { it.copy(bytes = ByteArray(0)) }
    return copy(photos = newPhotos, videos = newVideos)
}
