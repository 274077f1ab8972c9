package org.quaveto.evritro.core

// Preference families, each grouping its codes; orientation tells whether the
// orientation choice applies to the family.
enum class PrefFamily(val codes: Set<String>, val orientation: Boolean = true) {
    STRAIGHT(setOf("straight")),
    GAY(setOf("gay-top", "gay-vers", "gay-btm")),
    LESBIAN(setOf("lesbian")),
    BI(setOf("bi")),
    TRANS(setOf("trans")),
    // Orientation does not apply here.
    INTERESTS(setOf("bdsm", "fetish"), orientation = false);

    companion object {
        /**
         * Input is trimmed and lower-cased, so " Gay-Top " maps to GAY. Codes must be stored
         * lower-case, and unknown codes give null.
         */
        fun of(code: String): PrefFamily? =
            entries.firstOrNull { code.trim().lowercase() in it.codes }
    }
}
