/*
 * For each non-null id, pushes a Nav.Chat built with true as its second argument, then resets
 * DeepLinks.openChatModal to null; null emissions do nothing.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

internal class PSiprApp15Collector(
    private val stack: MutableState<List<Nav>>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            pushNav(stack, Nav.Chat(it, true))
            DeepLinks.openChatModal.value = null
        }
    }
}
