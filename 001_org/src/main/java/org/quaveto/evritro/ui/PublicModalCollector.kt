package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

/** Open-public-modal request → switch to the Public tab and show it as the modal tab, then clear the request. */
internal class PublicModalCollector(
    private val currentTabs: State<List<Tab>>,
    private val stack: MutableState<List<Nav>>,
    private val tab: MutableState<Tab>,
    private val modalTab: MutableState<Tab?>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            if (Tab.Public in currentTabs.value) {
                stack.value = emptyList()
                tab.value = Tab.Public
                modalTab.value = Tab.Public
            }
            DeepLinks.openPublicModal.value = false
        }
    }
}
