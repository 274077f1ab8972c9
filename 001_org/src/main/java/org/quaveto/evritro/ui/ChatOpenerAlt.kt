/*
 * Invoking it passes the preview's peer string to the onOpenChat callback.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.ConvoPreview

class ChatOpenerAlt(
    private val onOpenChat: (String) -> Unit,
    private val c: ConvoPreview
) : () -> Unit {
    override fun invoke() {
        onOpenChat(c.peer)
    }
}
