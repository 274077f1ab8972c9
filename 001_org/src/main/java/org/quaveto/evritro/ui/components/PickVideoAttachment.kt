/*
 * Replaces the draft attachment state's value with the result of plusPicked for a picked video
 * clip, suspending while it runs.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.vm.AppState

suspend fun pickVideoAttachment(
    appState: AppState,
    video: VideoClip,
    attached: MutableState<DraftAttachment>,
) {
    attached.value = attached.value.plusPicked(appState, video = video)
}
