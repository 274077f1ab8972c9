package org.quaveto.evritro.ui

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Delegates to decodeImage unchanged; decoding failures propagate to the caller.
 */
internal suspend fun decodeArt(art: ByteArray): ImageBitmap {
    return decodeImage(art)
}
