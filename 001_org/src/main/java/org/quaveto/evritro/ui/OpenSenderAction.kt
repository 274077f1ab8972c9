/*
 * Remembers a handler that passes the post's sender to onOpen, rebuilt when onOpen or post
 * changes.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.quaveto.evritro.core.ChatMsg

@Composable
private fun OpenSenderAction(
    onOpen: (String) -> Unit,
    post: ChatMsg,
) = remember(onOpen, post) {
    { onOpen(post.from) }
}
