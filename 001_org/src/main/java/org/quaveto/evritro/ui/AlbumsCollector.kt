/*
 * A true open-albums flag empties the navigation stack and selects Albums when that tab is
 * currently offered.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

/** Open-albums request → switch to the Albums tab, then clear the request. */
internal class AlbumsCollector(
    private val currentTabs: State<List<Tab>>,
    private val stack: MutableState<List<Nav>>,
    private val tab: MutableState<Tab>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            if (Tab.Albums in currentTabs.value) {
                stack.value = emptyList()
                tab.value = Tab.Albums
            }
            // Reset whether or not Albums was offered, so the request counts as handled either
            // way.
            DeepLinks.openAlbums.value = false
        }
    }
}
