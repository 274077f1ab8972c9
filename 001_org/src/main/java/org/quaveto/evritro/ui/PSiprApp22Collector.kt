/*
 * For a non-null id, starts a call when the id is in state.matches and callsSupported() returns
 * true.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.callsSupported
import org.quaveto.evritro.vm.AppState

internal class PSiprApp22Collector(
    private val state: AppState,
    private val stack: MutableState<List<Nav>>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            if (state.matches.value.contains(it) && callsSupported())
                state.startCall(it)
            else
                setStack(stack, readStack(stack) + Nav.Chat(it))
            DeepLinks.startCall.value = null
        }
    }
}
