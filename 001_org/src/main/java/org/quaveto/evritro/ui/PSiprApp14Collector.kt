/*
 * Turns each non-null chat deep-link id into a Nav.Chat push, then clears DeepLinks.openChat so
 * the same id is handled once.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

internal class PSiprApp14Collector(
    private val stack: MutableState<List<Nav>>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            pushNav(stack, Nav.Chat(it))
            DeepLinks.openChat.value = null
        }
    }
}
