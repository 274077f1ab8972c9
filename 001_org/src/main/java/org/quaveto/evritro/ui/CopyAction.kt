/*
 * Copies a post to the clipboard in a coroutine launched on the given scope. A post with an image
 * tries the image first, and any other post copies its text; when the text is null nothing is
 * copied.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.copyImageSupported
import org.quaveto.evritro.core.copyImageToClipboard
import org.quaveto.evritro.vm.AppState

// extracted lambda of PublicFeed
internal class CopyAction(
    private val feedScope: CoroutineScope,
    private val post: ChatMsg,
    private val state: AppState,
    private val postText: String?,
    private val clipboard: ClipboardManager,
) : () -> Unit {
    override fun invoke() {
        feedScope.launch {
            // Image bytes carried by the post are used unless empty, otherwise they are loaded by
            // id; a null load, unsupported platform or false copy result falls back to text.
            post.image?.let { pi ->
                val bytes = pi.bytes.takeIf { it.isNotEmpty() }
                    ?: state.loadPostImage(pi.id)
                if (bytes == null || !copyImageSupported() ||
                    !copyImageToClipboard(bytes))
                    postText?.let { clipboard.setText(AnnotatedString(it)) }
            } ?: post.video?.let {
                // videos are copied as text only
                postText?.let { clipboard.setText(AnnotatedString(it)) }
            } ?: postText?.let { clipboard.setText(AnnotatedString(it)) }
        }
    }

}
