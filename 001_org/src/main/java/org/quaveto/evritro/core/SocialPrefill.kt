package org.quaveto.evritro.core

/**
 * The first word of a name ("Ada" out of "Ada Lovelace"); falls back to the whole trimmed name
 * when there is no first word.
 */
fun firstNameOf(fullName: String): String =
    fullName.trim().substringBefore(' ').ifBlank { fullName.trim() }
