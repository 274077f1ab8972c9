/*
 * Blink count and per-step tween length in milliseconds for animatedStatusColor.
 */
package org.quaveto.evritro.ui.components

internal object AnimatedStatusColorDefaults {
    const val BLINKS = 3
    const val STEP_MS = 560
}
