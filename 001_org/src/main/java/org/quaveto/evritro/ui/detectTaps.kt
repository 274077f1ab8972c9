/*
 * Waits for taps with detectTapGestures and an empty handler, so taps do nothing.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectTaps() {
    detectTapGestures {}
}
