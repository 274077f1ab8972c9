package org.quaveto.evritro.ui.preview

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.p2p.DiscoveryTransport

/** No-op `DiscoveryTransport` — preview nemá co objevit, jen dummy implementace pro `AppState`. */
class PreviewDiscovery : DiscoveryTransport {
    override suspend fun publish(announce: Announce) = Unit

    /**
     * Suspends forever without emitting, so collectors wait until cancelled. An empty flow would
     * complete at once instead.
     */
    override fun observeArea(geohashes: List<String>): Flow<Announce> = flow { delay(Long.MAX_VALUE) }

    override suspend fun close() = Unit
}
