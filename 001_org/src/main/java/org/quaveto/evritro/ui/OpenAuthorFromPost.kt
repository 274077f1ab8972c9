/*
 * Same steps as the menu variant: dismisses the keyboard, then hands the post's sender to onOpen.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

private class OpenAuthorFromPost(
    private val dismissKeyboard: () -> Unit,
    private val onOpen: (String) -> Unit,
    private val post: ChatMsg
) : () -> Unit {
    override fun invoke() {
        dismissKeyboard()
        onOpen(post.from)
    }
}
