/*
 * Key function that returns null for every history entry, so it supplies no key.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiHistoryEntry

internal object TaxiHistoryDefaultKey : (TaxiHistoryEntry) -> Any? {
    override fun invoke(item: TaxiHistoryEntry) = null
}
