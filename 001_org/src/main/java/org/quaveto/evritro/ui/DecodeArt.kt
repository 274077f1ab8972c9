package org.quaveto.evritro.ui

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Delegates to decodeImage unchanged; bytes it cannot decode give null to the caller.
 */
internal suspend fun decodeArt(art: ByteArray): ImageBitmap? {
    return decodeImage(art)
}
