/*
 * Raises the receiver flag, waits 200 ms, captures and encodes a PNG, and adds it to the state
 * when present.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.delay
import org.quaveto.evritro.ui.imageBitmapPng
import org.quaveto.evritro.vm.AppState

private suspend fun MutableState<Boolean>.captureReportShot(
    capture: suspend () -> ImageBitmap?,
    state: AppState,
    open: MutableState<Boolean>,
) {
    value = true
    delay(200L)
    val png = capture()?.let { imageBitmapPng(it) }
    // Both branches clear the flag and set open to true; a null capture skips only the add.
    if (png == null) {
        value = false
        open.value = true
    } else {
        state.addReportShot(png)
        value = false
        open.value = true
    }
}
