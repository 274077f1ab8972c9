/*
 * Wraps a comparator and breaks its ties by descending ts; for example, with equal uses, ts 200
 * sorts before ts 100.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.RecentMediaRef

fun refreshRecentPhotosThenByTs(
    comparator: Comparator<RecentMediaRef>,
): Comparator<RecentMediaRef> = Comparator { a, b ->
    val primary = comparator.compare(a, b)
    // ties fall back to newest first
    if (primary != 0) primary else compareValues(b.ts, a.ts)
}
