package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.ConvoPreview

/** Öffnet den Chat mit dem Gesprächspartner der Konversation. */
class ChatOpener(
    private val onOpenChat: (String) -> Unit,
    private val c: ConvoPreview
) : () -> Unit {
    /**
     * Passes the peer unchanged, even for business peers, unlike PeerOpenAction.
     */
    override fun invoke() {
        onOpenChat(c.peer)
    }
}
