/*
 * Holds the built-in preference codes, gives each code a display label, and converts between
 * comma-joined strings and code sets.
 */
package org.quaveto.evritro.core

object Prefs {
    val ALL: List<String> = listOf(
        "straight",
        "gay-top",
        "gay-vers",
        "gay-btm",
        "bi",
        "lesbian",
        "trans",
        "bdsm",
        "fetish",
    )

    /**
     * Other codes only get their first letter capitalised, so "bi" becomes "Bi".
     */
    fun label(code: String): String = when (code) {
        "gay-vers" -> "Gay vers"
        "gay-btm" -> "Gay bottom"
        "gay-top" -> "Gay top"
        "bdsm" -> "BDSM"
        else -> code.take(1).uppercase() + code.drop(1)
    }

    /**
     * Null gives an empty set; pieces are not trimmed, and blank pieces are dropped.
     */
    fun split(joined: String?): Set<String> =
        joined?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()

    /**
     * An empty collection gives null, not "".
     */
    fun join(codes: Collection<String>): String? = codes.joinToString(",").ifBlank { null }
}
