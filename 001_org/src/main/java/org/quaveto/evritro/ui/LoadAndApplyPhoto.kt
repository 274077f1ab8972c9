/*
 * Retries a photo fetch until bytes arrive, then puts them in the displayed-bytes state and in the
 * matching photo of the profile state.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState

// Fetch photo bytes with retry and apply them to UI state.
internal suspend fun loadAndApplyPhoto(
    state: AppState,
    node: String,
    p: org.quaveto.evritro.core.Photo,
    photoBytesState: androidx.compose.runtime.MutableState<ByteArray?>,
    profileState: androidx.compose.runtime.MutableState<org.quaveto.evritro.core.Profile?>
) {
    while (true) {
        // Each attempt gets 12000 ms; a timeout and a failed fetch both give null, and either one
        // leads to a 3000 ms pause before retrying.
        val bytes = kotlinx.coroutines.withTimeoutOrNull(12000) {
            fetchPhotoBytes(state, node, p)
        }
        if (bytes != null) {
            photoBytesState.value = bytes
            // A null profile stays null; only photos whose id equals p.id receive the new bytes.
            profileState.value = profileState.value?.let { prof ->
                val updated = prof.photos.map { if (it.id == p.id) it.copy(bytes = bytes) else it }
                prof.copy(photos = updated)
            }
            return
        }
        kotlinx.coroutines.delay(3000)
    }
}
