/*
 * Callback that, when invoked, starts a coroutine in the given scope that finds a ride's pickup
 * point and opens navigation to it.
 */
package org.quaveto.evritro.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.openNavigation
import org.quaveto.evritro.core.searchAddresses

internal class NavigateToRide(
    val scope: CoroutineScope,
    val h: TaxiHistoryEntry,
) : () -> Unit {
    override fun invoke() {
        // The call returns at once because the address search may suspend. If either stored
        // coordinate is null, the search fallback runs.
        scope.launch {
            // Stored pickup coordinates, otherwise the first address search hit for the pickup text
            val point = h.lat?.let { lat -> h.lng?.let { lng -> lat to lng } }
                ?: searchAddresses(h.from, null).firstOrNull()?.let { it.lat to it.lng }
            // If no point is found, nothing happens.
            point?.let { (lat, lng) -> openNavigation(lat, lng) }
        }
    }
}
