/*
 * Action that asks AppState to leave the captured group, using its id.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Group
import org.quaveto.evritro.vm.AppState

private class GroupLeaveAction(
    private val state: AppState,
    private val group: Group
) : () -> Unit {
    override fun invoke() {
        state.leaveGroup(group.id)
    }
}
