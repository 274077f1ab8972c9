package org.quaveto.evritro.ui.components

import org.quaveto.evritro.ui.Tab
import org.quaveto.evritro.vm.AppState

/** Persists a tab's hidden/shown flag when its toggle is flipped. */
internal class TabHiddenToggle(
    private val state: AppState,
    private val tab: Tab
) : (Boolean) -> Unit {
    /**
     * The switch is on when the tab is shown, so hidden is the inverse.
     */
    override fun invoke(on: Boolean) { state.setTabHidden(tab.name, !on) }
}
