package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.provider.ContentEvent

/** Accepts peer announcements that arrive as replicated content events. */
internal class ReplicatedPeerCollector(private val appState: AppState) : FlowCollector<ContentEvent> {
    override suspend fun emit(ev: ContentEvent) {
        // Every other ContentEvent type is ignored; only PeerUpdated announcements reach
        // acceptReplicatedPeer.
        if (ev is ContentEvent.PeerUpdated) appState.acceptReplicatedPeer(ev.announce)
    }
}
