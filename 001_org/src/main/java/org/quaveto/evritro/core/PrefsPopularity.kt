package org.quaveto.evritro.core

object PrefsPopularity {
    /** Built-ins plus custom values, ordered by count, then built-in order, then alphabetically. */
    fun ranked(values: Collection<String>): List<String> {
        val counts = counts(values)
        val known = Prefs.ALL + LookingFor.ALL
        val extras = counts.keys.filterNot { it in known }.sorted()
        return (known + extras).sortedWith(
            compareByDescending<String> { counts[it] ?: 0 }
                .thenBy { known.indexOf(it).takeIf { i -> i >= 0 } ?: Int.MAX_VALUE }
                .thenBy { it })
    }

    fun counts(values: Collection<String>): Map<String, Int> {
        val out = mutableMapOf<String, Int>()
        values.forEach { joined ->
            Prefs.split(joined).map { it.trim() }.toSet().forEach { code ->
                // Trimming merges " bi" with "bi"; each value counts a code once, as the trimmed
                // codes form a set.
                if (code.isNotEmpty()) out[code] = (out[code] ?: 0) + 1
            }
        }
        return out
    }
}
