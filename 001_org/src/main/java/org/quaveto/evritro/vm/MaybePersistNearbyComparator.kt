/*
 * Orders Announce values newest first by ts, so ts 9 sorts before ts 4.
 */
package org.quaveto.evritro.vm

import kotlin.comparisons.compareValues

import org.quaveto.evritro.core.Announce

internal class MaybePersistNearbyComparator<T> : kotlin.Comparator<Announce> {
    override fun compare(
        a: Announce,
        b: Announce
    ): Int = compareValues(b.ts, a.ts)
}
