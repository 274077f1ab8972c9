/*
 * Hides up to the two latest messages on this screen, then asks the state to delete the peer's
 * last message, leaving the draft untouched.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class RemoveLastMessageAction(
    private val messages: List<ChatMsg>,
    private val state: AppState,
    private val peer: String,
    private val deletedHereDelegate: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // hide the last two messages locally before asking the state to delete
        messages.lastOrNull()
            ?.let { deletedHereDelegate.value + it.publicUuid }
            ?.let { deletedHereDelegate.value = it }
        // dropLast(1) yields the second-to-last message, so with fewer than two messages this step
        // does nothing.
        messages.dropLast(1).lastOrNull()
            ?.let { deletedHereDelegate.value + it.publicUuid }
            ?.let { deletedHereDelegate.value = it }
        state.deleteLastMessage(peer)
    }
}
