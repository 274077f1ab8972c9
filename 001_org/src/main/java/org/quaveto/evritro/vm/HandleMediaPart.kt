/*
 * Forwards a received media part's sender, tid, sequence, total and bytes unchanged to the content
 * provider.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.p2p.PeerEvent

internal suspend fun AppState.handleMediaPart(ev: PeerEvent.MediaPart) {
    contentProvider.receiveMediaPart(ev.from, ev.tid, ev.seq, ev.total, ev.bytes)
}
