/*
 * Adds a picked photo to the draft attachment by replacing the state's value with plusPicked's
 * result, suspending meanwhile.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.vm.AppState

suspend fun pickPhotoAttachment(
    appState: AppState,
    photo: Photo,
    attached: MutableState<DraftAttachment>,
) {
    attached.value = attached.value.plusPicked(appState, photo = photo)
}
