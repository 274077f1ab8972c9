/*
 * Same forwarding as verifyTicketFromScanA: hands the scanned code to verifyTicketCode after the
 * state holders.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.vm.AppState

private suspend fun verifyTicketFromScanB(
    code: String,
    state: AppState,
    profiles: State<Map<String, Profile>>,
    scanBuyerName: MutableState<String>,
    scanResult: MutableState<OrderEntry?>,
    showScanResult: MutableState<Boolean>
) {
    // The code is passed last here, though it arrives first; the holders pass through unchanged.
    verifyTicketCode(state, profiles, scanBuyerName, scanResult, showScanResult, code)
}
