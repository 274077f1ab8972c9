package org.quaveto.evritro.ui.components

/**
 * Nulls are skipped, so no age with height 164 gives "164".
 */
private const val STAT_SEPARATOR = "/"

/** Data-driven stat line: "24" / "24/164" / "24/164/58" / "" when nothing known. */
fun newcomerStats(age: Int?, heightCm: Int?, weightKg: Int?): String =
    listOfNotNull(age, heightCm, weightKg).joinToString(STAT_SEPARATOR)
