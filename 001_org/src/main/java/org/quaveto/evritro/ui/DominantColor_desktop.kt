/*
 * Picks one colour from a palette generated over an image, preferring vibrant, then dark vibrant,
 * muted and finally dominant swatches.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import com.kmpalette.generatePalette

suspend fun dominantColorOf(image: ImageBitmap): Color? {
    // Errors from palette generation become null instead of being thrown.
    val palette = runCatching { image.generatePalette() }.getOrNull() ?: return null
    val swatch = palette.vibrantSwatch
        ?: palette.darkVibrantSwatch
        ?: palette.mutedSwatch
        ?: palette.dominantSwatch
    return swatch?.let { Color(it.rgb) }
}
