/*
 * Suspending action that adds a picked photo to the draft attachment held in shared Compose state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.components.DraftAttachment
import org.quaveto.evritro.ui.components.plusPicked
import org.quaveto.evritro.vm.AppState

private class AttachPhotoAction(
    private val state: AppState,
    private val photo: Photo,
    private val attached: MutableState<DraftAttachment>,
) {
    suspend operator fun invoke() {
        // The new value is built from whatever is already attached.
        attached.value = attached.value.plusPicked(state, photo = photo)
    }
}
