package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Currently playing live-stream URL. Each desktop window runs its own SiScreen instance, so the
 * player overlay is app-wide rather than Screen-scoped — it outlives the screen and must clear
 * the moment a session rolls. Set when an audible stream starts, cleared when its session ends.
 */
object StreamPlayback {
    /**
     * Null means no audible stream is playing; all windows share this one value.
     */
    val url = MutableStateFlow<String?>(null)
}
