/*
 * Rect callback that passes id, the bounds and every shown user's node id to onOpenAt.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.geometry.Rect
import org.quaveto.evritro.p2p.NearbyUser

private class OpenNearbyOnRect(
    val onOpenAt: ((String, Rect, List<String>) -> Unit)?,
    val id: String,
    val shown: List<NearbyUser>,
) : (Rect) -> Unit {
    override fun invoke(bounds: Rect) {
        // A null onOpenAt makes this call do nothing.
        onOpenAt?.invoke(id, bounds, shown.map { it.announce.nodeId })
    }
}
