/*
 * Handles plain profile deep links: each non-null id is pushed as a Nav.Profile, then
 * DeepLinks.openProfile is set back to null so the link is consumed.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

internal class PSiprApp12Collector(
    private val stack: MutableState<List<Nav>>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            pushNav(stack, Nav.Profile(it))
            DeepLinks.openProfile.value = null
        }
    }
}
