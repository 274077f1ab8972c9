/*
 * Click handler that sends an interest to the item's peer through AppState.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.InterestItem

internal class InterestSendClick (
    val state: AppState,
    val item: InterestItem,
) : () -> Unit {
    override fun invoke() {
        state.sendInterest(item.peer)
    }
}
