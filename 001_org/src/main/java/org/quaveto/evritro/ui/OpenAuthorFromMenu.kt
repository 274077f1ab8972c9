/*
 * Callback that dismisses the keyboard first, then passes the post's sender to the onOpen
 * callback.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

private class OpenAuthorFromMenu(
    private val dismissKeyboard: () -> Unit,
    private val onOpen: (String) -> Unit,
    private val post: ChatMsg
) : () -> Unit {
    override fun invoke() {
        dismissKeyboard()
        onOpen(post.from)
    }
}
