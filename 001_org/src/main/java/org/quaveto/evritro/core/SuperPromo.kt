package org.quaveto.evritro.core

/**
 * The special super-promo "marker" profile. The marker is a plain tag value in the shared tag
 * storage; wire-format-wise it is indistinguishable from any other.
 *
 * Pure and platform-free.
 */
object SuperPromo {

    /** The marker's tag value, stored as an interest (prefs) or looking-for (lookingFor) code. */
    const val MARKER = "evritro"

    /** Whether the first non-blank entry of the comma-joined tag column is the marker (case-insensitive). */
    fun firstInList(joined: String?): Boolean =
        joined?.split(",")?.firstOrNull { it.isNotBlank() }?.trim()?.equals(MARKER, ignoreCase = true) == true

    /** Whether a single code IS the marker (case-insensitive). */
    fun isMarker(code: String?): Boolean =
        code?.trim()?.equals(MARKER, ignoreCase = true) == true

    /**
     * Drop marker codes unless [canSeeMarker]: the creator sees it everywhere, anyone else picks
     * their tags from the list WITHOUT it.
     */
    fun visibleTo(codes: Collection<String>, canSeeMarker: Boolean): List<String> =
        codes.filter { canSeeMarker || !isMarker(it) }

    /**
     * Whether a profile scores a super-promo match: [promo] is set AND the marker is the FIRST of
     * both [prefs] and [lookingFor].
     */
    fun matches(promo: Boolean, prefs: String?, lookingFor: String?): Boolean =
        promo && firstInList(prefs) && firstInList(lookingFor)

    /**
     * The shareable part of a tag column: the marker alone (`"evritro"`) if first, else null.
     */
    fun markerOnly(joined: String?): String? = if (firstInList(joined)) MARKER else null

    /**
     * The comma-joined column with every marker occurrence and blank entry removed, order kept
     * (null if nothing else remains).
     */
    fun stripMarker(joined: String?): String? =
        joined?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() && !isMarker(it) }
            ?.joinToString(",")?.ifBlank { null }
}
