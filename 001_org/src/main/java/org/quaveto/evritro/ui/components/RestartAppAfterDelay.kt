package org.quaveto.evritro.ui.components

import kotlinx.coroutines.delay
import org.quaveto.evritro.restartApp

/** Waits briefly, then restarts the app. */
suspend fun restartAppAfterDelay() {
    // Cancellable 2.5 s pause; cancelling the calling coroutine also skips the restart.
    delay(2500L)
    restartApp()
}
