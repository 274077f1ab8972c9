/*
 * Applies a picked address hit to the route field currently being edited, then closes the
 * suggestion UI. It stores the hit as a RouteStop with its coordinates, clears the hit list, runs
 * hider, drops focus and hides the keyboard when a controller exists.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import org.quaveto.evritro.core.AddressHit

internal class SelectHitAction(
    private val hit: AddressHit,
    private val hider: () -> Unit,
    private val focus: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val active: MutableState<RouteField>,
    private val pickup: MutableState<RouteStop>,
    private val destination: MutableState<RouteStop>,
    private val hits: MutableState<List<AddressHit>>,
) : () -> Unit {
    override fun invoke() {
        val stop = RouteStop(hit.full, hit.lat, hit.lng)
        // Any active field other than Pickup writes the destination.
        if (active.value == RouteField.Pickup) {
            pickup.value = stop
        } else {
            destination.value = stop
        }
        hits.value = emptyList()
        hider()
        focus.clearFocus()
        keyboard?.hide()
    }
}
