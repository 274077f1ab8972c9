package org.quaveto.evritro.ui.components

object PinchZoomConst {
    const val MIN: Float = 1f
    const val MAX: Float = 4f

    // Дабл-тап по умолчанию зумит до 2x. На 1x (ещё не зумлено) → зум 2x,
    // на зуме → обратно 1x.
    const val DOUBLE_TAP_SCALE: Float = 2f
    /**
     * Measured between the releases of the two taps.
     */
    const val DOUBLE_TAP_TIMEOUT_MS: Long = 300L
    /**
     * The two taps may land this many touch slops apart.
     */
    const val DOUBLE_TAP_SLOP_MULTIPLIER: Int = 4
}
