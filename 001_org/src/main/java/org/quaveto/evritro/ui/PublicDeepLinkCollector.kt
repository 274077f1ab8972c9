/*
 * A true open-public flag empties the navigation stack and shows the Public tab, if offered, with
 * its sub-tab chosen by the share-to-private flag; the request is reset afterwards either way.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

/** Open-public request → switch to the Public tab (sub-tab picked by shareToPrivate), then clear the request. */
internal class PublicDeepLinkCollector(
    private val currentTabs: State<List<Tab>>,
    private val stack: MutableState<List<Nav>>,
    private val tab: MutableState<Tab>,
    private val publicSub: MutableState<Int>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            if (Tab.Public in currentTabs.value) {
                stack.value = emptyList()
                tab.value = Tab.Public
                // Picks sub-tab index 1 when sharing to private, otherwise 0; for example,
                // shareToPrivate true gives publicSub 1.
                publicSub.value = if (DeepLinks.shareToPrivate.value) 1 else 0
            }
            DeepLinks.openPublic.value = false
        }
    }
}
