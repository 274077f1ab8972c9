package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

/** Returns an action that clears focus, hides the soft keyboard and runs the platform keyboard hider. */
@Composable
fun rememberDismissKeyboard(): () -> Unit {
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // The returned action stays the same while focus, keyboard and hider are unchanged.
    val hider = rememberKeyboardHider()
    return remember(focus, keyboard, hider) {
        {
            focus.clearFocus()
            // The controller can be null; focus is still cleared and the platform hider still
            // runs.
            keyboard?.hide()
            hider()
        }
    }
}
