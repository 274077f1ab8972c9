package org.quaveto.evritro.vm

import org.quaveto.evritro.core.nowMillis

// System wall-clock ms, used as the wall list cache clock.
private object AppStateWallListCacheClock : () -> Long {
    /**
     * Read fresh on each call, so every cache check sees the current time.
     */
    override fun invoke(): Long = nowMillis()
}
