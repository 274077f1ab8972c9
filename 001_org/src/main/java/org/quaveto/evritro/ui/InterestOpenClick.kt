/*
 * Click handler that marks the interest event as seen first and then opens the peer.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.InterestItem

internal class InterestOpenClick (
    val state: AppState,
    val item: InterestItem,
    val onOpen: ((String) -> Unit)
) : () -> Unit {
    override fun invoke() {
        // The seen key is built as interest:peer|ts, so peer ab with ts 5 gives interest:ab|5.
        state.markEventSeen("interest:" + item.peer + "|" + item.ts)
        onOpen.invoke(item.peer)
    }
}
