package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Bramka screenshotów: czy bieżący ekran zezwala na przechwycenie. Domyślnie nie.
 */
object ScreenCaptureGuard {
    /**
     * Starts false, so capture is refused until a screen sets true.
     */
    val allowed = MutableStateFlow(false)
}
