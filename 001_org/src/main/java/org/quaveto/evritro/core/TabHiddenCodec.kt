package org.quaveto.evritro.core

/**
 * The persisted form of the "hide a bottom tab" setting: the tabs the USER hid, as a
 * comma-separated set. `"-"` is the explicit empty set; `null` (nothing persisted yet) keeps the
 * default.
 */
object TabHiddenCodec {
    /**
     * Decode drops this entry, so "-" reads back as an empty set, not null.
     */
    const val NONE = "-"

    /**
     * A set of only blank entries also encodes to "-", never an empty string.
     */
    fun encode(hidden: Set<String>): String =
        hidden.filter { it.isNotBlank() }.joinToString(",").ifEmpty { NONE }

    /** The user's hidden set; `null` means nothing persisted, so the default stands. */
    fun decode(stored: String?): Set<String>? =
        stored?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() && it != NONE }?.toSet()
}
