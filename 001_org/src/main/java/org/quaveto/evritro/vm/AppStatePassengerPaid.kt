/*
 * Sends the driver a taxi_paid step labelled from resources, then marks the ride's unpaid taxi
 * entry as paid; a ride without a post id does nothing.
 */
package org.quaveto.evritro.vm

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.TaxiRide

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_paid

internal suspend fun AppState.passengerPaidBody(ride: TaxiRide, driver: String) {
    val postId = ride.postId ?: return
    val label = getString(Res.string.taxi_paid)
    sendTaxiStep(driver, "taxi_paid", label, ride)
    updateTaxiEntries({ it.id == postId && !it.paid }, { it.copy(paid = true) })
}
