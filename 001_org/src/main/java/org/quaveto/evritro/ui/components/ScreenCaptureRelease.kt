package org.quaveto.evritro.ui.components

import androidx.compose.runtime.DisposableEffectResult
import org.quaveto.evritro.core.ScreenCaptureGuard

/** Disposable that withdraws the screen-capture permission when disposed. */
class ScreenCaptureRelease : DisposableEffectResult {
    override fun dispose() {
        // Every dispose resets the flag, so capture is disallowed once the effect leaves
        // composition.
        ScreenCaptureGuard.allowed.value = false
    }
}
