/*
 * On a true emission, switches to the Visitors sub-view of the Incoming tab. It empties the stack
 * first so no pushed screen covers the tab.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

internal class PSiprApp18Collector(
    private val currentTabs: State<List<Tab>>,
    private val stack: MutableState<List<Nav>>,
    private val tab: MutableState<Tab>,
    private val incomingSub: MutableState<IncomingSub>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        value.takeIf { it }?.let {
            // When Tab.Incoming is missing, all three states stay as they are;
            // DeepLinks.openVisitors is cleared either way.
            if (readTabs(currentTabs).contains(Tab.Incoming)) {
                setStack(stack, emptyList())
                setTab(tab, Tab.Incoming)
                setIncomingSub(incomingSub, IncomingSub.Visitors)
            }
            DeepLinks.openVisitors.value = false
        }
    }
}
