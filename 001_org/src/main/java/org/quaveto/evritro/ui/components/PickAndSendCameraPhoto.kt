package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.ui.captureCameraPhoto

/**
 * What the "point your camera at something" button does.
 *
 * Captures a photo through the shared `captureCameraPhoto()` call, then
 * hands the bytes to [onPick] as a single [Photo]. If nothing was
 * captured, nothing happens.
 */
suspend fun pickAndSendCameraPhoto(onPick: (Photo) -> Unit) {
    // A null capture returns before any id is made, so onPick never runs.
    val bytes = captureCameraPhoto() ?: return
    onPick(Photo(randomId(), bytes))
}
