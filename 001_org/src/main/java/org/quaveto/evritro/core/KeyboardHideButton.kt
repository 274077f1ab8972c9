package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Process-wide flag shared by all callers; starts false, and assigning the same value emits
 * nothing.
 */
object KeyboardHideButton {
    // whether the keyboard-hide button is enabled
    val enabled = MutableStateFlow(false)
}
