/*
 * Loads a clip's video bytes from AppState into the given state, but only while that state is
 * still empty, so bytes already there are kept.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

internal suspend fun loadVideoIfMissing(
    state: AppState,
    node: String,
    clip: org.quaveto.evritro.core.VideoClip,
    videoBytesState: androidx.compose.runtime.MutableState<ByteArray?>
) {
    if (videoBytesState.value != null) return
    val requested = state.loadVideo(node, clip.id)
    videoBytesState.value = requested
}
