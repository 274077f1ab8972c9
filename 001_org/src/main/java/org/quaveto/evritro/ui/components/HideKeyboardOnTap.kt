package org.quaveto.evritro.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

/**
 * Tapping anywhere clears the current text-field focus, dismisses the soft
 * keyboard and runs the platform keyboard hider.
 */
@Composable
fun Modifier.hideKeyboardOnTap(): Modifier {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    val hideRegistered = rememberKeyboardHider()
    // Keyed on Unit, so the tap detector is never restarted and keeps the focus manager, keyboard
    // and hider captured at first composition.
    return this.pointerInput(Unit) {
        detectTapGestures(onTap = {
            focusManager.clearFocus()
            keyboard?.hide()
            hideRegistered()
        })
    }
}
