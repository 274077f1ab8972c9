/*
 * Passes a fixed ride and the map-ride state holder to setMapRide when invoked.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.TaxiRide

internal class SetMapRideAction(
    private val ride: TaxiRide,
    private val mapRideDelegate: MutableState<TaxiRide?>,
) : () -> Unit {

    override fun invoke() {
        setMapRide(mapRideDelegate, ride)
    }
}
