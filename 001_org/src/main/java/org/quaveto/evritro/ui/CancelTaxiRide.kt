/*
 * Callback object that, when invoked, asks the app state to cancel the captured taxi ride.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.vm.AppState

internal class CancelTaxiRide(
    val state: AppState,
    val h: TaxiHistoryEntry,
) : () -> Unit {
    override fun invoke() {
        state.cancelTaxiRide(h)
    }
}
