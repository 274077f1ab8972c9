package org.quaveto.evritro.core

/**
 * "Looking for" profile codes. Empty means no declared intent. Persisted as a comma-joined
 * string in a single column.
 */
object LookingFor {
    /** All known codes in picker display order. */
    val ALL = listOf("chat", "dates", "friends", "fun", "relationship", "now")

    /** A comma-joined column → set of codes (blank entries dropped). */
    fun split(joined: String?): Set<String> =
        joined?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()

    /** A set of codes → comma-joined column, or null when blank. */
    fun join(codes: Collection<String>): String? =
        codes.joinToString(",").ifBlank { null }
}
