/*
 * Picks the track's target link once and stores it in the state and the per-track link cache. It
 * then turns that link into track art.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.httpGetBytes
import org.quaveto.evritro.core.isYoutubeSearchUrl
import org.quaveto.evritro.core.youtubeFirstResultUrl
import org.quaveto.evritro.core.youtubeVideoId

/** Resolves a YouTube search link to its first result (cached per track), then loads the video thumbnail as art. */
internal suspend fun CoroutineScope.loadScrobblerArt(
    np: String, url: String?,
    resolvedUrl: MutableState<String?>, scrobblerArt: MutableState<ImageBitmap?>,
) {
    // A stored link skips resolution. A search link becomes the first result for np, or stays
    // itself if the lookup throws or yields null.
    val target = resolvedUrl.value ?: url?.let {
        resolvedUrl.value = if (isYoutubeSearchUrl(it)) runCatching { youtubeFirstResultUrl(np) }.getOrNull() ?: it else it
        scrobblerUrlCache.put(np, resolvedUrl.value); resolvedUrl.value
    }
    // Skips when art is already present or there is no link.
    if (scrobblerArt.value != null || target == null) return
    // If no video id is found, or the download or decode yields null, the art state stays
    // unchanged.
    youtubeVideoId(target)?.let { httpGetBytes("https://i.ytimg.com/vi/$it/hqdefault.jpg", 256 * 1024) }?.let { bytes ->
        withContext(Dispatchers.Default) { decodeArt(bytes) }?.let { bmp ->
            scrobblerArtCache.put(np, bmp)
            scrobblerArt.value = bmp
        }
    }
}
