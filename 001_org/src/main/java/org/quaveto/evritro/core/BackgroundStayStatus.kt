package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Cross-platform UI mirror of the "stay running in background" state.
 * Platform implementations update [active]; UI subscribers collect it as StateFlow.
 */
object BackgroundStayStatus {
    /**
     * Starts true, so the UI shows background stay as active until a platform reports otherwise.
     */
    val active = MutableStateFlow(true)
}
