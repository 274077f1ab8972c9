/*
 * Once a ride has a post id, sends the driver a taxi_boarded step with a localized label, then
 * marks its unboarded taxi entry as boarded.
 */
package org.quaveto.evritro.vm

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.TaxiRide

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_boarded_action

internal suspend fun AppState.passengerBoardedBody(ride: TaxiRide, driver: String) {
    val postId = ride.postId ?: return
    val label = getString(Res.string.taxi_boarded_action)
    sendTaxiStep(driver, "taxi_boarded", label, ride)
    updateTaxiEntries({ it.id == postId && !it.boarded }, { it.copy(boarded = true) })
}
