/*
 * Forwards a scanned code to verifyTicketCode, moving the code from first argument to last.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.vm.AppState

private suspend fun verifyTicketFromScanA(
    code: String,
    state: AppState,
    profiles: State<Map<String, Profile>>,
    scanBuyerName: MutableState<String>,
    scanResult: MutableState<OrderEntry?>,
    showScanResult: MutableState<Boolean>
) {
    // Returns nothing itself, so callers see outcomes only through the forwarded state holders.
    verifyTicketCode(state, profiles, scanBuyerName, scanResult, showScanResult, code)
}
