/*
 * Click action that writes the group's id into the shared detailId state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Group

private class GroupDetailAction(
    private val group: Group,
    private val detailId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        detailId.value = group.id
    }
}
