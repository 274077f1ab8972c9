package org.quaveto.evritro.ui.components

/** Layout geometry of the backup password field, in dp/sp, plus its maximum length. */
internal object BackupPasswordLayout {
    const val RADIUS_DP = 12
    const val PAD_DP = 12
    const val GAP_DP = 8
    const val HINT_SP = 12

    /**
     * Upper bound on password length, unlike the dp/sp values above.
     */
    const val MAX_LEN = 64
}
