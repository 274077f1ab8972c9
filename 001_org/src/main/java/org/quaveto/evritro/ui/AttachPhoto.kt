/*
 * Replaces the draft attachment in attachedDelegate with the result of plusPicked applied to the
 * photo, the draft and state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.components.DraftAttachment
import org.quaveto.evritro.ui.components.plusPicked
import org.quaveto.evritro.vm.AppState

suspend fun CoroutineScope.attachPhoto(
    state: AppState,
    photo: Photo,
    attachedDelegate: MutableState<DraftAttachment?>,
) {
    // The current value is read first and may be null; plusPicked receives it as it stood.
    val attachment = attachedDelegate.value
    attachedDelegate.value = attachment.plusPicked(state, photo)
}
