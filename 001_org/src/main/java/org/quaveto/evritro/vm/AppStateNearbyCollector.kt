/*
 * Precaches the gallery of each user in an emitted nearby list, but only once the app is
 * interactive.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.p2p.NearbyUser

class AppStateNearbyCollector(
    private val state: AppState
) : FlowCollector<List<NearbyUser>> {
    override suspend fun emit(neighbors: List<NearbyUser>) {
        // Wait until the app is interactive before precaching galleries.
        AppForeground.interactive.first { it }
        // An empty list still waits, then caches nothing.
        neighbors.forEach { state.precacheNearbyGallery(it) }
    }
}
