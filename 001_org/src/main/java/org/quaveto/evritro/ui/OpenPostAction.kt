/*
 * Click handler that passes the post's from value to the onOpen callback.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

class OpenPostAction(
    private val onOpen: (String) -> Unit,
    private val post: ChatMsg,
) : () -> Unit {
    override fun invoke() {
        onOpen(post.from)
    }
}
