/*
 * Peer change events: updated with an Announce, or removed by node.
 */
package org.quaveto.evritro.provider

import org.quaveto.evritro.core.Announce

sealed interface ContentEvent {
    data class PeerUpdated(val announce: Announce) : ContentEvent
    data class PeerRemoved(val node: String) : ContentEvent
}
