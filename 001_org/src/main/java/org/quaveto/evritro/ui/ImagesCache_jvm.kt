package org.quaveto.evritro.ui

import androidx.compose.ui.graphics.ImageBitmap

// Decoded-bitmap cache on Desktop, so tiles scrolled back into view are not
// decoded again. Capacity is counted in decoded pixels rather than entries,
// since entries range from small thumbnails to full-resolution originals.
private const val CACHE_MAX_PIXELS = 6_000_000L * 4 // 24M decoded pixels
/**
 * The third argument true makes this access-ordered, so iteration starts at the least recently
 * used entry. Array keys match by identity, not by content.
 */
private val decodeCache =
    LinkedHashMap<ByteArray, ImageBitmap>(32, 0.75f, true)
private var cachedPixels = 0L

internal fun cachedDecode(bytes: ByteArray, decode: (ByteArray) -> ImageBitmap?): ImageBitmap? {
    synchronized(decodeCache) { decodeCache[bytes]?.let { return it } }
    val bmp = decode(bytes) ?: return null
    synchronized(decodeCache) {
        decodeCache.put(bytes, bmp)?.let { cachedPixels -= it.width.toLong() * it.height }
        cachedPixels += bmp.width.toLong() * bmp.height
        val it = decodeCache.entries.iterator()
        // The just-added bitmap can be evicted too if it alone exceeds the cap.
        while (cachedPixels > CACHE_MAX_PIXELS && it.hasNext()) {
            val e = it.next()
            cachedPixels -= e.value.width.toLong() * e.value.height
            it.remove()
        }
    }
    return bmp
}
