/*
 * Puts the given text back into the draft and hides up to the two latest messages on this screen.
 * It then asks the state to delete the peer's last message.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class DeleteLastMessageAction(
    private val editText: String,
    private val messages: List<ChatMsg>,
    private val state: AppState,
    private val peer: String,
    private val draftDelegate: MutableState<String>,
    private val deletedHereDelegate: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        draftDelegate.value = editText
        // hide the last two messages locally before asking the state to delete
        messages.lastOrNull()
            ?.let { deletedHereDelegate.value + it.publicUuid }
            ?.let { deletedHereDelegate.value = it }
        // With one message only that one is hidden; with none, the delete is still requested.
        messages.dropLast(1).lastOrNull()
            ?.let { deletedHereDelegate.value + it.publicUuid }
            ?.let { deletedHereDelegate.value = it }
        state.deleteLastMessage(peer)
    }
}
