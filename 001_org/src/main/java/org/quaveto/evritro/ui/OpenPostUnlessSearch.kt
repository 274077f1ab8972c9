/*
 * Passes the post's from value to onOpen, but does nothing when fromSearch is true.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

class OpenPostUnlessSearch(
    private val fromSearch: Boolean,
    private val onOpen: (String) -> Unit,
    private val post: ChatMsg,
) : () -> Unit {
    override fun invoke() {
        if (!fromSearch) {
            onOpen(post.from)
        }
    }
}
