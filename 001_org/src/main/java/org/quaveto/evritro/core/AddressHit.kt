package org.quaveto.evritro.core

/**
 * An address suggestion with its display [title]/[subtitle] and its
 * ([lat],[lng]) point.
 */
data class AddressHit(
    val title: String,
    val subtitle: String,
    val lat: Double,
    val lng: Double,
) {
    /** Non-blank title and subtitle joined by ", ". */
    val full: String get() = listOf(title, subtitle).filter { it.isNotBlank() }.joinToString(", ")
}
