package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Cross-platform foreground/background signals of the app.
 */
object AppForeground {
    /** True while the app is the active foreground. */
    val active = MutableStateFlow(true)

    /** Counter bumped on each resume. */
    val resumed = MutableStateFlow(0)

    /** Counter for background transitions. */
    val backgrounded = MutableStateFlow(0)

    val backgroundedExplicit = MutableStateFlow(false)
    /**
     * 20 minutes: 20 × 60 × 1000 = 1,200,000 ms.
     */
    const val BACKGROUND_GRACE_MS = 20L * 60L * 1000L
    /**
     * Starts at 0, holding no deadline until one is written.
     */
    val backgroundGraceUntil = MutableStateFlow(0L)

    /** True while the UI counts as interactive. */
    val interactive = MutableStateFlow(true)
}
