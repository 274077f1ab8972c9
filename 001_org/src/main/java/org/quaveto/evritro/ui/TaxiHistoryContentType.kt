/*
 * Turns a per-entry content-type function into an index lookup over the given entry list.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiHistoryEntry

internal class TaxiHistoryContentType(
    private val contentType: (TaxiHistoryEntry) -> Any?,
    private val items: List<TaxiHistoryEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
