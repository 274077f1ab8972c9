package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.saveToGallery

/** Saves [bytes], clears the busy flag, and bumps [savedTick] on success. */
private suspend fun saveAndMark(bytes: ByteArray, mime: String, saving: MutableState<Boolean>, savedTick: MutableState<Int>) {
    val ok = saveToGallery(bytes, mime, null)
    // The busy flag clears whether or not the save succeeded; only success bumps savedTick.
    saving.value = false
    if (ok) {
        val t = savedTick.value
        savedTick.value = t + 1
    }
}
