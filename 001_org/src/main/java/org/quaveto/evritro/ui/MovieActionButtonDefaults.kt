package org.quaveto.evritro.ui

/** Hintergrund-Deckkraft der Film-Aktions-Buttons. */
private object MovieActionButtonDefaults {
    /**
     * Alpha runs from 0 to 1, so 0.5 is half opaque.
     */
    const val BG_ALPHA = 0.5f
}
