/*
 * Fills a Compose state holder with a photo's stored bytes, skipping the load once the holder has
 * a value.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.vm.AppState

internal suspend fun loadPhotoBytes(
    state: AppState,
    ph: Photo,
    phBytes: MutableState<ByteArray?>
) {
    if (phBytes.value == null) {
        phBytes.value = state.loadOwnAlbumPhoto(ph.id)
    }
}
