/*
 * Orders TaxiHistoryEntry values newest first by at, so an entry at 20 precedes one at 12.
 */
package org.quaveto.evritro.vm

import kotlin.comparisons.compareValues

import org.quaveto.evritro.core.TaxiHistoryEntry

private class TaxiHistoryDescendingComparator<T> : kotlin.Comparator<TaxiHistoryEntry> {
    override fun compare(
        a: TaxiHistoryEntry,
        b: TaxiHistoryEntry
    ): Int = compareValues(b.at, a.at)
}
