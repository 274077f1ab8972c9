package org.quaveto.evritro.ui

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield

private const val PREFETCH_IMAGE_PX = 512

/**
 * Decode [sources] (seed-image bytes) into Coil's in-memory cache so the
 * images on screen are memory hits when the home grid renders them.
 *
 * [ImageLoader.enqueue] only schedules the requests, and the loop stops as
 * soon as the calling coroutine is no longer active. The memory-cache key is
 * [bytesCacheKey] of the image bytes.
 */
suspend fun warmImages(context: PlatformContext, sources: List<ByteArray>) {
    val loader = SingletonImageLoader.get(context)
    for (bytes in sources) {
        if (!coroutineContext.isActive) return
        // Empty arrays get no request, but the loop still yields after them.
        if (bytes.isNotEmpty()) {
            loader.enqueue(
                ImageRequest.Builder(context)
                    .data(bytes)
                    .memoryCacheKey(bytesCacheKey(bytes))
                    .size(PREFETCH_IMAGE_PX)
                    .build(),
            )
        }
        // Yielding after each request lets a cancellation take effect, so the isActive check above
        // ends the loop before the next item.
        yield()
    }
}

// How many home grid tiles have their images prefetched.
const val PREFETCH_TILES = 40
