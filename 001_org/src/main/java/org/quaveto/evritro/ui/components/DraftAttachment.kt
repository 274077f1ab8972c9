package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip

data class DraftAttachment(
    val photo: Photo? = null,
    val video: VideoClip? = null,
    val album: Album? = null,
)

// --- multi-attachment helpers ---------------------------------------------

/** All photos in the draft: the standalone one (if any) plus every photo in
 *  the picked album (if any). Order: standalone first, then album. */
fun DraftAttachment.photos(): List<Photo> = listOfNotNull(photo) + (album?.photos ?: emptyList())

/** All videos in the draft: the standalone one (if any) plus every video in
 *  the picked album (if any). */
fun DraftAttachment.videos(): List<VideoClip> = listOfNotNull(video) + (album?.videos ?: emptyList())

/** Returns a copy of [this] with the given [photoId] / [videoId] removed
 *  from the standalone slots and from the album. null when nothing remains. */
fun DraftAttachment.without(photoId: String? = null, videoId: String? = null): DraftAttachment? {
    /**
     * A null photoId or videoId matches no id here, so that standalone slot is kept.
     */
    val keepPhoto = photo?.takeIf { it.id != photoId }
    val keepVideo = video?.takeIf { it.id != videoId }
    // The album is always kept, with the matching photos/videos filtered out.
    val keepAlbum = album?.let {
        // filterNot drops every entry with the given id, so duplicates in the album go together.
        val ph = it.photos.filterNot { p -> p.id == photoId }
        val vid = it.videos.filterNot { v -> v.id == videoId }
        it.copy(photos = ph, videos = vid)
    }
    val next = copy(photo = keepPhoto, video = keepVideo, album = keepAlbum)
    /**
     * An album left with no photos and no videos counts as empty, so the whole draft becomes null.
     */
    return if (next.photos().isEmpty() && next.videos().isEmpty()) null else next
}
