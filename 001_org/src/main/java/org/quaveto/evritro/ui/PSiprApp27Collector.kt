/*
 * Pushes a Nav.Profile for each non-null id; unlike the other profile collectors, it resets no
 * DeepLinks value.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class PSiprApp27Collector(
    private val stack: MutableState<List<Nav>>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            pushNav(stack, Nav.Profile(it))
        }
    }
}
