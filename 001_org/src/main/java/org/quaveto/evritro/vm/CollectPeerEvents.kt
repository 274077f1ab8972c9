/*
 * Suspends while collecting peer events, handing each to a collector built with the given scope.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.CoroutineScope

internal suspend fun AppState.collectPeerEvents(scope: CoroutineScope) {
    eventManager.events.collect(peerEventCollector(scope))
}
