/*
 * Turns a per-entry key function into an index lookup over the given entry list.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiHistoryEntry

internal class TaxiHistoryKey(
    private val key: (TaxiHistoryEntry) -> Any,
    private val items: List<TaxiHistoryEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
