package org.quaveto.evritro.ui

object WheelScrollsRowConst {
    /** Pixel step used when the mouse wheel scrolls a row. */
    const val STEP_PX = 48f
}
