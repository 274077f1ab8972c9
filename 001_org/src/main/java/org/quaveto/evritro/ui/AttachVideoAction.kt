/*
 * Suspending action that adds a picked video clip to the draft attachment held in shared Compose
 * state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.components.DraftAttachment
import org.quaveto.evritro.ui.components.plusPicked
import org.quaveto.evritro.vm.AppState

private class AttachVideoAction(
    private val state: AppState,
    private val video: VideoClip,
    private val attached: MutableState<DraftAttachment>,
) {
    suspend operator fun invoke() {
        // The new value is built from whatever is already attached.
        attached.value = attached.value.plusPicked(state, video = video)
    }
}
