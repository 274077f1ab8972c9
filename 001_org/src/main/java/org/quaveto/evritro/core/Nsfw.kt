package org.quaveto.evritro.core

// Score at or above which a photo or clip frame counts as erotic.
const val NSFW_THRESHOLD = 0.85f

const val WALL_NSFW_THRESHOLD = 0.6f

/**
 * A clip is "erotic" when any of its thumbnail frames scores at/above
 * [NSFW_THRESHOLD] or cannot be scored. Treated as not erotic when the
 * on-device classifier is unavailable.
 */
suspend fun videoLooksErotic(v: VideoClip): Boolean {
    if (!nsfwSupported()) return false
    // No thumbnail frames to classify: the clip cannot be cleared.
    if (v.thumbFrames.isEmpty()) return true
    // a frame without a score counts as erotic
    return v.thumbFrames.any { (nsfwScore(it) ?: 1f) >= NSFW_THRESHOLD }
}

/**
 * An album is "erotic" when any of its photos scores at/above
 * [NSFW_THRESHOLD] (or cannot be scored), or any of its clips
 * is erotic per [videoLooksErotic]. Treated as not erotic when the
 * on-device classifier is unavailable.
 */
suspend fun albumContentErotic(
    photos: List<Photo>,
    videos: List<VideoClip>,
): Boolean {
    if (!nsfwSupported()) return false
    // Clips are classified only when no photo is flagged, since || short-circuits. With no photos
    // and no clips the album is not erotic, unlike a single clip with no frames.
    return photos.any { (nsfwScore(it.bytes) ?: 1f) >= NSFW_THRESHOLD } ||
        videos.any { videoLooksErotic(it) }
}
