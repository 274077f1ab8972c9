/*
 * Click handler that passes the post's sender id to onOpen when invoked.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

class OpenAuthorAction(
    private val onOpen: (String) -> Unit,
    private val post: ChatMsg,
) : () -> Unit {

    override fun invoke() {
        onOpen(post.from)
    }
}
