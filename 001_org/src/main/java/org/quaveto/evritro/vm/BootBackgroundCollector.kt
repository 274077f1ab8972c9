package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector

internal class BootBackgroundCollector(private val appState: AppState) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // Zero is ignored; toList snapshots the keys so the loop never walks the live map.
        if (value == 0) return
        // vyprázdnit outbox pro každého peera, který v něm něco má
        appState.outbox.keys.toList().forEach { peer -> appState.flushOutbox(peer, true) }
    }
}
