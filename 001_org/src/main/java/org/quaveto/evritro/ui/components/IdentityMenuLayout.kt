package org.quaveto.evritro.ui.components

/** Layout constants for the identity menu. */
private object IdentityMenuLayout {
    /**
     * Names ending in _DP hold dp counts and _MS ones hold milliseconds.
     */
    const val ICON_DP = 44
    const val GAP_DP = 6
    const val MAX_HEIGHT_DP = 420
    const val BORDER_DP = 2
    const val DIM_RADIUS_DP = 28
    const val DIM_PAD_DP = 6
    const val DIM_ALPHA = 0.60f
    const val FADE_MS = 220
    const val STAGGER_MS = 70       // per-item delay
}
