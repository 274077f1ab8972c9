/*
 * Switches to the Work tab whenever a non-null value arrives; the string's content is never read.
 * It returns early with no change if Work is not among the current tabs.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class PSiprApp20Collector(
    private val currentTabs: State<List<Tab>>,
    private val tab: MutableState<Tab>,
    private val incomingSub: MutableState<IncomingSub>,
    private val modalReturn: MutableState<Pair<Tab, IncomingSub?>?>,
    private val stack: MutableState<List<Nav>>,
    private val modalTab: MutableState<Tab?>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value ?: return
        val mineTabs = readTabs(currentTabs)
        if (!mineTabs.contains(Tab.Work)) return
        // The previous tab and incoming sub are saved only when leaving another tab; if Work is
        // already shown, any earlier modalReturn is kept.
        if (getTab(tab) != Tab.Work) {
            setModalReturn(modalReturn, getTab(tab) to getIncomingSub(incomingSub))
        }
        setStack(stack, emptyList())
        setTab(tab, Tab.Work)
        setModalTab(modalTab, Tab.Work)
    }
}
