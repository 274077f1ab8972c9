/*
 * Tap handler that opens id as a business when businessKind is set, otherwise passes id and all
 * shown node ids.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.p2p.NearbyUser

private class OpenOnTap(
    val businessKind: Boolean,
    val onOpenBusiness: (String) -> Unit,
    val id: String,
    val onOpen: (String, List<String>) -> Unit,
    val shown: List<NearbyUser>,
) : () -> Unit {
    override fun invoke() {
        if (businessKind) onOpenBusiness(id)
        else onOpen(id, shown.map { it.announce.nodeId })
    }
}
