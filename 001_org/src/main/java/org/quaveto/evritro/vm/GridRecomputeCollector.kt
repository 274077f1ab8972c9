/*
 * Each Unit emission re-ranks nearby users into AppState's nearby state, then updates POI range,
 * logs diagnostics and may persist, and finally increments the gridSettled counter.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import org.quaveto.evritro.p2p.rankNearby

internal class GridRecomputeCollector<T>(private val appState: AppState) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        appState._nearby.value = rankNearby(
            appState.myGeohash,
            appState.getMyNodeId(),
            appState.visibleAnnounces(),
            appState.banned.snapshot
        )
        appState.updatePoiRange()
        appState.logGridDiagnostics()
        appState.maybePersistNearby()
        // This runs last, so anyone watching gridSettled sees the count rise only after the
        // ranking and follow-up steps finish.
        appState.gridSettled.update { it + 1 }
    }
}
