/*
 * When invoked, marks the item's "visit:peer|ts" event as seen in state, then calls onOpen with
 * its peer.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.InterestItem

internal class VisitorsOpenAction(
    private val state: AppState,
    private val item: InterestItem,
    private val onOpen: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        state.markEventSeen("visit:${item.peer}|${item.ts}")
        onOpen(item.peer)
    }
}
