package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.pickupAddress
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.restaurant_location_failed

/** Aktuálnu polohu premení na adresu a doplní ju do formulára podniku.
 *  Pri neúspechu zobrazí toast. Nakoniec vypne príznak zisťovania polohy. */
private suspend fun locateRestaurant(
    state: AppState,
    form: MutableState<BusinessInfo>,
    locating: MutableState<Boolean>,
) {
    val p = state.currentPickup()
    // A missing pickup and a failed lookup both end with address null, so both show the same toast
    // and leave the form unchanged.
    val addr = p?.let { pickupAddress(it.lat, it.lng) }
    println("podnik: poloha ${p?.lat}, ${p?.lng} -> adresa ${addr ?: "-"}")
    if (addr != null) {
        form.value = form.value.copy(address = addr)
    } else {
        AppToast.show(Res.string.restaurant_location_failed)
    }
    // Reset after either branch, so the locating indicator turns off whether or not an address was
    // found.
    locating.value = false
}
