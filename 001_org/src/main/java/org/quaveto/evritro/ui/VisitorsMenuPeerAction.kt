/*
 * A no-argument action that, when invoked, stores this item's peer in the shared menu state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.vm.InterestItem

internal class VisitorsMenuPeerAction(
    private val item: InterestItem,
    private val menuPeerState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        menuPeerState.value = item.peer
    }
}
