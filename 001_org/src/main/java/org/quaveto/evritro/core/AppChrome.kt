package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Global flag: the active screen asks for a black top bar background.
 */
object AppChrome {
    /**
     * Starts false, so no screen gets a black top bar until one sets it.
     */
    val blackTop = MutableStateFlow(false)
}
