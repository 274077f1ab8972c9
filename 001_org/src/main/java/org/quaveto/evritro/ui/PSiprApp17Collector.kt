/*
 * On a true emission, jumps to the Interests sub-view of the Incoming tab by emptying the nav
 * stack, selecting Tab.Incoming and setting IncomingSub.Interests.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

internal class PSiprApp17Collector(
    private val currentTabs: State<List<Tab>>,
    private val stack: MutableState<List<Nav>>,
    private val tab: MutableState<Tab>,
    private val incomingSub: MutableState<IncomingSub>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        value.takeIf { it }?.let {
            // If Incoming is not among the current tabs, nothing changes, yet the flag is still
            // reset to false, so the request is discarded.
            if (readTabs(currentTabs).contains(Tab.Incoming)) {
                setStack(stack, emptyList())
                setTab(tab, Tab.Incoming)
                setIncomingSub(incomingSub, IncomingSub.Interests)
            }
            DeepLinks.openInterests.value = false
        }
    }
}
