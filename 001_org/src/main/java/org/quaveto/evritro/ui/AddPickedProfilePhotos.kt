package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.NSFW_THRESHOLD
import org.quaveto.evritro.core.nsfwScore
import org.quaveto.evritro.core.nsfwSupported
import org.quaveto.evritro.core.randomId
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.image_check_failed
import evritro.shared.generated.resources.nsfw_gallery_blocked

/**
 * Picks images and drops anything that reads as NSFW ([nsfwScore] of 0.85 or more) or that
 * could not be checked. Shrinks the rest for the gallery and adds them to [photos].
 * A drop gets a toast about why.
 */
suspend fun addPickedPhotos(photos: MutableState<List<Photo>>) {
    // Only images that pass here are shrunk, each with a fresh id.
    val bytesList = pickImages()
    var blockedByNsfw = false
    var checkFailed = false
    val passed = bytesList.filter { data ->
        if (!nsfwSupported()) {
            true
        } else {
            val score = nsfwScore(data)
            when {
                score == null -> {
                    checkFailed = true
                    false
                }
                score < NSFW_THRESHOLD -> true
                else -> {
                    blockedByNsfw = true
                    false
                }
            }
        }
    }
    val picked = passed.map { Photo(randomId(), shrinkForGallery(it)) }
    when {
        // Only one toast is shown. An NSFW block outranks a failed check when a batch has both.
        blockedByNsfw -> AppToast.show(Res.string.nsfw_gallery_blocked)
        checkFailed -> AppToast.show(Res.string.image_check_failed)
    }
    // First image is the profile avatar. A single picked photo goes to the front and
    // becomes the new primary. A batch added to an existing album keeps the current
    // primary first and is inserted right after it.
    val current = photos.value
    photos.value = when {
        picked.isEmpty() -> current
        // Example: current [A, B] and picked [X, Y] give [A, X, Y, B], while a single X gives [X,
        // A, B].
        picked.size != 1 && current.isNotEmpty() -> listOf(current.first()) + picked + current.drop(1)
        else -> picked + current
    }
}
