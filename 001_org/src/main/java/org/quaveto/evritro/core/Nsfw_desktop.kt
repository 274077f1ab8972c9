/*
 * Turns encoded image bytes into 224x224 RGB float arrays for scoring, three values per pixel in
 * row-major order. decodeRgb224 yields one whole-image view, while decodeRgb224Crops decodes once
 * and passes each view to imageToRgb224. Any failure gives null or an empty list.
 */
package org.quaveto.evritro.core

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

// Decodes the image and scales it to 224x224, as interleaved RGB floats in 0..1.
fun decodeRgb224(imageBytes: ByteArray): FloatArray? = runCatching {
    // An unreadable format makes ImageIO return null, and the return exits the whole function.
    val src = ImageIO.read(imageBytes.inputStream()) ?: return null
    // Drawing into this fixed size stretches the image, ignoring aspect ratio, and the RGB type
    // drops alpha.
    val bmp = BufferedImage(224, 224, BufferedImage.TYPE_INT_RGB)
    val g = bmp.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    g.drawImage(src, 0, 0, 224, 224, null)
    g.dispose()
    FloatArray(3 * 224 * 224).also { out ->
        var i = 0
        for (y in 0 until 224) for (x in 0 until 224) {
            val c = bmp.getRGB(x, y)
            // For example, pixel 0xFF8040 gives 1.0, about 0.502 and about 0.251.
            out[i++] = ((c shr 16) and 0xFF) / 255f
            out[i++] = ((c shr 8) and 0xFF) / 255f
            out[i++] = (c and 0xFF) / 255f
        }
    }
}.getOrNull()

// Multi-crop: the 3 views (whole, center, lower-half), each at 224x224.
fun decodeRgb224Crops(imageBytes: ByteArray): List<FloatArray> = runCatching {
    val src = ImageIO.read(imageBytes.inputStream()) ?: return emptyList()
    val w = src.width
    val h = src.height
    // The crop side is 60% of the shorter side. For example, 1000x600 gives 360, so the centre
    // crop starts at (320, 120).
    val c = (minOf(w, h) * 0.60f).toInt().coerceAtLeast(1)
    // The order is whole, centre, lower half. A failed view is dropped, so fewer than three may
    // come back.
    listOfNotNull(
        src,
        runCatching { src.getSubimage((w - c) / 2, (h - c) / 2, c, c) }.getOrNull(),
        runCatching { src.getSubimage(0, h / 2, w, h - h / 2) }.getOrNull(),
    ).mapNotNull { imageToRgb224(it) }
}.getOrElse { emptyList() }

private fun imageToRgb224(src: BufferedImage): FloatArray? = runCatching {
    val bmp = BufferedImage(224, 224, BufferedImage.TYPE_INT_RGB)
    val g = bmp.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    g.drawImage(src, 0, 0, 224, 224, null)
    g.dispose()
    FloatArray(3 * 224 * 224).also { out ->
        var i = 0
        for (y in 0 until 224) for (x in 0 until 224) {
            val c = bmp.getRGB(x, y)
            out[i++] = ((c shr 16) and 0xFF) / 255f
            out[i++] = ((c shr 8) and 0xFF) / 255f
            out[i++] = (c and 0xFF) / 255f
        }
    }
}.getOrNull()
