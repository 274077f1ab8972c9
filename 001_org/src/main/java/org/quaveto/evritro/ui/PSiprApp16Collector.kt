/*
 * Reacts only to true: it opens the user's own profile as a modal Nav.Profile built from
 * state.myNodeId, then resets DeepLinks.openMyProfile to false.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.vm.AppState

internal class PSiprApp16Collector(
    private val state: AppState,
    private val stack: MutableState<List<Nav>>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        value.takeIf { it }?.let {
            // A blank myNodeId skips the push, but the flag below is still reset, so the request
            // is dropped rather than retried.
            state.myNodeId.takeIf { id -> id.isNotBlank() }
                ?.let { pushNav(stack, Nav.Profile(it, modal = true)) }
            DeepLinks.openMyProfile.value = false
        }
    }
}
