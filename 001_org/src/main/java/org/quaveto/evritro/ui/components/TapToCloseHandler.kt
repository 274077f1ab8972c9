package org.quaveto.evritro.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Builds a pointer handler that sets the receiver Boolean state to false whenever a tap is
 * detected.
 */
private fun MutableState<Boolean>.tapToCloseHandler() =
    PointerInputEventHandler {
        detectTapGestures(
            onTap = { value = false },
        )
    }
