package org.quaveto.evritro.ui

/** Throttle constants for the browse screen. */
private object BrowseThrottle {
    /**
     * In milliseconds, the unit of emitThrottled's throttleMs.
     */
    const val NEARBY_UI_THROTTLE_MS: Long = 400L
}
