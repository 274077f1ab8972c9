/*
 * Orders taxi history entries by descending at, so the largest value comes first.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.TaxiHistoryEntry

class TaxiHistoryNewestFirst : java.util.Comparator<TaxiHistoryEntry> {
    override fun compare(aEntry: TaxiHistoryEntry, bEntry: TaxiHistoryEntry): Int =
        compareValues(bEntry.at, aEntry.at)
}
