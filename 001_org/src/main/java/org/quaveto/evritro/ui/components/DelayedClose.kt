package org.quaveto.evritro.ui.components

import kotlinx.coroutines.delay

/** Gives a short close-animation delay before invoking the close callback. */
private suspend fun delayedClose(onClose: () -> Unit) {
    // If the coroutine is cancelled during this 300 ms wait, onClose never runs.
    delay(300L)
    onClose()
}
