/*
 * A shared pointer handler that detects taps and ignores them through an empty onTap.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

private val NoOpTapHandler =
    PointerInputEventHandler {
        detectTapGestures(onTap = { })
    }
