/*
 * Handles modal profile deep links: null values are ignored, and each non-null id is pushed
 * through pushNav before DeepLinks.openProfileModal is cleared to null.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks

internal class PSiprApp13Collector(
    private val stack: MutableState<List<Nav>>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            // Same push as the plain profile link, but modal.
            pushNav(stack, Nav.Profile(it, modal = true))
            DeepLinks.openProfileModal.value = null
        }
    }
}
