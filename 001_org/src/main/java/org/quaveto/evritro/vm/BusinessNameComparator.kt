/*
 * Wraps another profile comparator and uses the business name only when that comparator reports a
 * tie.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Profile

// Tie-breaker: alphabetical by business name (case-insensitive)
internal class BusinessNameComparator(
    private val previous: Comparator<Profile>
) : Comparator<Profile> {
    override fun compare(a: Profile, b: Profile): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        // A missing business or name becomes an empty string, which sorts before any named
        // profile.
        val nameA = a.business?.name?.lowercase() ?: ""
        val nameB = b.business?.name?.lowercase() ?: ""
        return compareValues(nameA, nameB)
    }
}
