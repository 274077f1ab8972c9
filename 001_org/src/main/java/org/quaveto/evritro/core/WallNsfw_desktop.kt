/*
 * Stretches an encoded image to 384×384 RGB with bilinear scaling and returns it as planar
 * channel-first floats in [-1, 1], or null when ImageIO cannot read it or anything throws.
 */
package org.quaveto.evritro.core

fun decodeRgb384Nchw(imageBytes: ByteArray): FloatArray? = runCatching {
    val n = 384
    val src = javax.imageio.ImageIO.read(java.io.ByteArrayInputStream(imageBytes)) ?: return null
    val bmp = java.awt.image.BufferedImage(n, n, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val g = bmp.createGraphics()
    g.setRenderingHint(
        java.awt.RenderingHints.KEY_INTERPOLATION,
        java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR,
    )
    g.drawImage(src, 0, 0, n, n, null)
    g.dispose()
    FloatArray(3 * n * n).also { out ->
        var i = 0
        for (y in 0 until n) {
            for (x in 0 until n) {
                val c = bmp.getRGB(x, y)
                // Each byte v maps to (v/255 − 0.5)/0.5, so 0→−1 and 255→1; red sits at offset i,
                // green n·n later, blue 2·n·n later.
                out[i] = (((c shr 16) and 0xFF) / 255f - 0.5f) / 0.5f
                out[n * n + i] = (((c shr 8) and 0xFF) / 255f - 0.5f) / 0.5f
                out[2 * n * n + i] = ((c and 0xFF) / 255f - 0.5f) / 0.5f
                i++
            }
        }
    }
}.getOrNull()
