package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.refreshNotificationPermission

internal class BootResumeCollector(private val appState: AppState) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // Zero is skipped; any other value marks the open chat read, refreshes permission, then
        // catches up.
        if (value == 0) return
        appState.openPeer?.let { peer -> appState.markRead(peer) } // otevřený chat označit jako přečtený
        refreshNotificationPermission() // po resume zas znát stav práv
        appState.resumeCatchUp()
    }
}
