package org.quaveto.evritro.ui.components

// ── Layout constants ──────────────────────────────────────────────────────────

internal object StaffCardLayout {

    /**
     * Reserved space at the bottom of the scroll area so content is not covered by the dock.
     */
    const val DOCK_SPACE_DP = 80

}
