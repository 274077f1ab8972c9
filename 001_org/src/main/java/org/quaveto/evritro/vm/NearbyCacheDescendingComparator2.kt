/*
 * Compares Announce values by ts in reverse, putting later timestamps first, e.g. 10 before 3.
 */
package org.quaveto.evritro.vm

import kotlin.comparisons.compareValues

import org.quaveto.evritro.core.Announce

internal class NearbyCacheDescendingComparator2<T> : kotlin.Comparator<Announce> {
    override fun compare(
        a: Announce,
        b: Announce
    ): Int = compareValues(b.ts, a.ts)
}
