package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberKeyboardHider(): () -> Unit {
    // No virtual keyboard on desktop; nothing to hide.
    val register = remember { { } }
    // remember keeps one lambda instance across recompositions, so callers get a stable value.
    return register
}
