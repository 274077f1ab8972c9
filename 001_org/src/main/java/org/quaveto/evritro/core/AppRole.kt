package org.quaveto.evritro.core

/**
 * Role of a Evritro user identity.
 *
 * [PROMO] is the admin role; it is kept apart from [PAID] by name.
 */
enum class AppRole(val code: String) {
    /**
     * These code strings are what ofCode matches exactly and case-sensitively, so renaming one
     * makes stored codes resolve to NORMAL.
     */
    NORMAL("normal"),

    /** Paid role. */
    PAID("paid"),

    /** Promo role — can moderate. */
    PROMO("promo");

    /** Only [PROMO] can moderate. */
    val canModerate: Boolean get() = this == PROMO

    /** Paid capabilities, held by every role except [NORMAL]. */
    val hasPaidFeatures: Boolean get() = this != NORMAL

    companion object {
        // Unknown or null codes map to NORMAL.
        fun ofCode(code: String?): AppRole =
            entries.firstOrNull { it.code == code } ?: NORMAL
    }
}
