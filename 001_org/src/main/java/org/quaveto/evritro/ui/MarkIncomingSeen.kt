/*
 * Calls state.markIncomingSeen only when the tab holds Tab.Incoming; for any other tab it returns
 * without doing anything.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.vm.AppState

internal suspend fun MarkIncomingSeen(state: AppState, tab: MutableState<Tab>) {
    if (tab.value == Tab.Incoming) state.markIncomingSeen()
}
