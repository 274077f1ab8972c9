/*
 * A click action that removes the report shot at a fixed index from the state.
 */
package org.quaveto.evritro.ui.components

import org.quaveto.evritro.vm.AppState

internal class RemoveShotAction(
    private val state: AppState,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        state.removeReportShot(index)
    }
}
