/*
 * Orders groups by name while ignoring case, using Locale.ROOT lowercasing.
 */
package org.quaveto.evritro.ui

import java.util.Comparator
import java.util.Locale
import org.quaveto.evritro.core.Group

private class GroupNameComparator : Comparator<Group> {
    /**
     * For example, "beta" and "Alpha" put Alpha first, while "Alpha" and "alpha" compare equal.
     */
    override fun compare(a: Group, b: Group): Int =
        compareValues(
            a.name.lowercase(Locale.ROOT),
            b.name.lowercase(Locale.ROOT)
        )
}
