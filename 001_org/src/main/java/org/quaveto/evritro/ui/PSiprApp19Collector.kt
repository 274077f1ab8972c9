/*
 * On a true emission, opens the Likes sub-view of the Incoming tab, resetting the stack and tab
 * state in the same order as the other Incoming links.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

internal class PSiprApp19Collector(
    private val currentTabs: State<List<Tab>>,
    private val stack: MutableState<List<Nav>>,
    private val tab: MutableState<Tab>,
    private val incomingSub: MutableState<IncomingSub>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        value.takeIf { it }?.let {
            // Without Tab.Incoming in the current tabs, only the flag reset below runs, so the
            // link is consumed with no visible change.
            if (readTabs(currentTabs).contains(Tab.Incoming)) {
                setStack(stack, emptyList())
                setTab(tab, Tab.Incoming)
                setIncomingSub(incomingSub, IncomingSub.Likes)
            }
            DeepLinks.openLikes.value = false
        }
    }
}
