/*
 * Lets the user pick a group photo and screens it before storing it in the given state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.NSFW_THRESHOLD
import org.quaveto.evritro.core.nsfwScore
import org.quaveto.evritro.core.nsfwSupported
import org.quaveto.evritro.core.randomId
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.group_photo_nsfw

internal suspend fun groupEditorPickPhoto(photo: MutableState<Photo?>) {
    // A null pick returns early and leaves the current photo as it is.
    val bytes = pickImage() ?: return
    // An image that cannot be scored is treated as flagged.
    val flagged = if (!nsfwSupported()) false
    else (nsfwScore(bytes) ?: 1f) >= NSFW_THRESHOLD
    // A flagged image only shows a toast and keeps the previous photo.
    if (flagged) AppToast.show(Res.string.group_photo_nsfw)
    else photo.value = Photo(randomId(), bytes)
}
