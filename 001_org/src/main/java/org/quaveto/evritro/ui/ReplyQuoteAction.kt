/*
 * Starts a reply: the draft gets a one-line quote of the post, a mention target is chosen, then
 * the composer is focused and the keyboard shown.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

internal class ReplyQuoteAction(
    private val post: ChatMsg,
    private val appState: AppState,
    private val items: LazyItemScope,
    private val keyboard: SoftwareKeyboardController?,
    private val draftDelegate: MutableState<TextFieldValue>,
    private val mentionDelegate: MutableState<String?>,
    private val composerFocus: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // Lines that are already quotes are left out of the new quote.
        val quoted = post.text?.lines()
            ?.filterNot { it.trimStart().startsWith("↪") }
            ?.joinToString(" ")?.trim()?.take(80).orEmpty()
        // Example: text "hi\nthere" with an empty draft becomes "↪ hi there\n"; the quote is
        // capped at 80 characters.
        val withQuote = "↪ $quoted\n${draftDelegate.value.text}"
        // Cursor moves to the end.
        draftDelegate.value = TextFieldValue(withQuote, TextRange(withQuote.length))
        // Reply to the author, or to the mentioned user when replying to one's own post.
        mentionDelegate.value = when {
            !appState.isMe(post.from) -> post.from
            // For own posts, the mention is kept only when it is set and is not the user.
            post.mention?.let(appState::isMe) == false -> post.mention
            else -> null
        }
        // A failed focus request is swallowed, so showing the keyboard still runs.
        runCatching { composerFocus.requestFocus() }
        keyboard?.show()
    }
}
