/*
 * A no-argument callback that copies one fixed string to the clipboard, stores that string in the
 * copied-bubble state through setCopiedBubble, and then shows the "copied" toast. The text is set
 * at construction, so each invoke copies the same string.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.msg_copied

class CopyTextAction(
    private val clipboard: ClipboardManager, private val copyText: String,
    private val copiedBubble: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(copyText)); setCopiedBubble(copiedBubble, copyText)
        AppToast.show(Res.string.msg_copied)
    }
}
