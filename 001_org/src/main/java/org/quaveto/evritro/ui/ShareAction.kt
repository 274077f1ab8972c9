/*
 * Shares a post through the platform share functions, suspending while media bytes load; an image
 * takes precedence over a video, and the branded text is shared when neither exists.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.shareImage
import org.quaveto.evritro.core.shareImageSupported
import org.quaveto.evritro.core.shareText
import org.quaveto.evritro.core.shareVideo
import org.quaveto.evritro.core.shareVideoSupported
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

// extracted lambda of PublicFeed
internal class ShareAction(
    private val post: ChatMsg,
    private val state: AppState,
    private val brandedText: String,
) {
    suspend operator fun invoke() = run {
        // Empty embedded bytes trigger a load by id, and video loads also pass the sender; a null
        // result or unsupported platform downgrades to sharing the branded text alone.
        post.image?.let { pi ->
            val bytes = pi.bytes.takeIf { it.isNotEmpty() }
                ?: state.loadPostImage(pi.id)
            if (bytes == null || !shareImageSupported())
                shareText(brandedText)
            else shareImage(bytes, brandedText)
        } ?: post.video?.let { pv ->
            val bytes = pv.bytes.takeIf { it.isNotEmpty() }
                ?: state.loadPostVideo(post.from, pv.id)
            if (bytes == null || !shareVideoSupported())
                shareText(brandedText)
            else shareVideo(bytes, pv.mime, brandedText)
        } ?: shareText(brandedText)
    }

}
