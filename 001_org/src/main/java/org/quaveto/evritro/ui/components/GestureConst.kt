package org.quaveto.evritro.ui.components

/** Shared tunables for HUD gestures. */
internal object GestureConst {
    /** Maximum gap between two taps for double-tap detection. */
    const val DOUBLE_TAP_TIMEOUT_MS = 300L

    /** Multiplier for the slop area around the first tap that still counts for a double tap. */
    const val DOUBLE_TAP_SLOP_MULTIPLIER = 4
}
