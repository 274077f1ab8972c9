/*
 * Writes the tab names, in the rows' current order, to the app state when invoked.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.ui.Tab
import org.quaveto.evritro.vm.AppState

/** Persists the current rows order. */
internal class SaveTabOrderAction(
    private val state: AppState,
    private val rowsState: MutableState<List<Tab>>
) : () -> Unit {
    override fun invoke() {
        // Reads the rows when called, so the order left by the finished drag is saved.
        state.setTabOrder(rowsState.value.map { it.name })
    }
}
