package org.quaveto.evritro.ui.components

/** Layout geometry of the Settings password row, in dp/sp. */
internal object BackupPasswordRowLayout {
    /**
     * Same 12 dp radius as BackupPasswordLayout, but defined separately.
     */
    const val RADIUS_DP = 12
    const val PAD_H_DP = 16
    const val PAD_V_DP = 12

    const val ACTION_SP = 14
}
