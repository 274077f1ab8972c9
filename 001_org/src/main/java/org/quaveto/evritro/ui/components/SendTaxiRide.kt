/*
 * Builds and sends a taxi ride post from the pickup and destination stops. Each stop without
 * coordinates is first looked up by its typed text through searchAddresses, using the pickup's
 * coordinates, when known, as the nearby point. The trimmed texts and the resolved coordinates go
 * into a TaxiRide passed to sendPublic, and onDismiss runs afterwards.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.searchAddresses
import org.quaveto.evritro.vm.AppState

internal class SendTaxiRide(
    private val state: AppState,
    private val postText: String,
    private val at: Long,
    private val onDismiss: () -> Unit,
    private val pickup: MutableState<RouteStop>,
    private val destination: MutableState<RouteStop>,
) {
    suspend operator fun invoke() {
        val lat = pickup.value.lat
        val lng =
            pickup.value.lng
        // The nearby point needs both pickup coordinates and is taken before either lookup, so a
        // pickup typed without picking a hit gives null for both searches.
        val near =
            if (lat != null && lng != null) (lat to lng) else null
        val from = resolveStop(near, pickup.value)
        val to = resolveStop(near, destination.value)
        state.sendPublic(
            text = postText,
            null,
            taxi = TaxiRide(
                from = from.text.trim(),
                to = to.text.trim(),
                at = at,
                lat = from.lat,
                lng = from.lng,
                toLat = to.lat,
                toLng = to.lng,
            ),
        )
        // If sendPublic throws, this call is skipped.
        onDismiss()
    }

    /** Prefer the geocoded coords set when the user picked a hit; otherwise resolve
     * the typed text best-effort, biased near the pickup point. */
    private suspend fun resolveStop(
        near: Pair<Double, Double>?,
        stop: RouteStop,
    ): RouteStop {
        // Only the latitude is checked, so a stop with a latitude is kept as it is, with no
        // search.
        if (stop.lat != null) return stop
        val hit = searchAddresses(stop.text, near).firstOrNull()
        // With no hit, the stop keeps its text and its null coordinates.
        return if (hit != null) RouteStop(stop.text, hit.lat, hit.lng) else stop
    }
}
