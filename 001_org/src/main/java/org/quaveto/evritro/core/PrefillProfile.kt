package org.quaveto.evritro.core

// Equality is by display name only; the photo bytes are ignored.
data class PrefillProfile(val displayName: String, val photo: ByteArray?) {
    /**
     * Same name with different photos collapses to one entry in sets and map keys.
     */
    override fun equals(other: Any?) = other is PrefillProfile && other.displayName == displayName
    /**
     * Hashes only displayName to stay consistent with equals.
     */
    override fun hashCode() = displayName.hashCode()
}
