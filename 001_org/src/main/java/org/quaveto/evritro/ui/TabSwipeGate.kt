package org.quaveto.evritro.ui

import androidx.compose.runtime.mutableIntStateOf

/**
 * Process-wide gate for tab-bar swipe paging. Drag surfaces signal an active drag via
 * [acquire]/[release]; while the depth is > 0 tab swiping is blocked.
 */
object TabSwipeGate {
    /**
     * Backed by Compose state, so anything reading `blocked` recomposes when the depth changes.
     */
    private val depth = mutableIntStateOf(0)

    /** True while any registered drag is in progress. */
    val blocked: Boolean get() = depth.intValue > 0

    /** Marks the start of a drag (+1). */
    fun acquire() {
        depth.intValue++
    }

    /** Marks the end of a drag (-1). Floors at 0 so a stray release can't underflow. */
    fun release() {
        // Every acquire needs a matching release, or swiping stays blocked.
        if (depth.intValue > 0) depth.intValue--
    }
}
