/*
 * Shares a post's image or video with brandedText as the caption, or shares the text alone. Media
 * bytes come from the message when it holds any, and otherwise from AppState loaders. If no bytes
 * can be found or the platform cannot share that media, shareText is used instead.
 */
package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.shareImage
import org.quaveto.evritro.core.shareImageSupported
import org.quaveto.evritro.core.shareText
import org.quaveto.evritro.core.shareVideo
import org.quaveto.evritro.core.shareVideoSupported
import org.quaveto.evritro.vm.AppState

suspend fun sharePost(post: ChatMsg, state: AppState, brandedText: String) {
    val img = post.image
    if (img != null) {
        val bytes = img.bytes.takeIf { it.isNotEmpty() } ?: state.loadPostImage(img.id)
        if (bytes != null && shareImageSupported()) shareImage(bytes, brandedText) else shareText(brandedText)
    } else {
        val vid = post.video
        if (vid != null) {
            // Videos are loaded by sender and id, while images are loaded by id alone.
            val bytes = vid.bytes.takeIf { it.isNotEmpty() } ?: state.loadPostVideo(post.from, vid.id)

            if (bytes != null && shareVideoSupported()) {
                shareVideo(bytes, vid.mime, brandedText)
            } else {
                shareText(brandedText)
            }
        } else {
            shareText(brandedText)
        }
    }
}
