/*
 * Provides desktop image helpers on Skia. They decode encoded bytes into Compose bitmaps,
 * optionally scaling them so the longer side fits a limit. They also redraw images onto smaller
 * rasters and re-encode them as JPEG, and encode bitmaps as PNG. The pickers open an AWT file
 * dialog on the Default dispatcher, then read the chosen files on the IO dispatcher. Decode,
 * encode and read failures come back as null or are dropped.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.FileDialog
import java.awt.Frame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface
import org.quaveto.evritro.core.InvoiceDoc
import org.quaveto.evritro.core.ResumeDoc

fun decodeImage(bytes: ByteArray): ImageBitmap? =
    cachedDecode(bytes) { b -> runCatching { Image.makeFromEncoded(b).toComposeImageBitmap() }.getOrNull() }

fun decodeImageSampled(bytes: ByteArray, maxDim: Int): ImageBitmap? {
    // A non-positive maxDim means no limit, so the image is decoded at full size.
    if (maxDim <= 0) return decodeImage(bytes)
    return runCatching {
        // Pokud delší strana přesahuje maxDim, obrázek se zmenší na rastru.
        val img = Image.makeFromEncoded(bytes)
        val longer = maxOf(img.width, img.height).coerceAtLeast(1)
        if (longer <= maxDim) img.toComposeImageBitmap()
        else {
            // Example: a 4000x3000 image with maxDim 1000 gives ratio 0.25 and a 1000x750 raster;
            // truncation plus the minimum of 1 keeps very thin images from reaching zero width or
            // height.
            val ratio = maxDim.toFloat() / longer
            val w = (img.width * ratio).toInt().coerceAtLeast(1)
            val h = (img.height * ratio).toInt().coerceAtLeast(1)
            val surface = Surface.makeRasterN32Premul(w, h)
            surface.canvas.drawImageRect(img, Rect.makeWH(w.toFloat(), h.toFloat()))
            surface.makeImageSnapshot().toComposeImageBitmap()
        }
    }.getOrNull()
}

fun blurredThumb(bytes: ByteArray): ByteArray? = runCatching {
    val img = Image.makeFromEncoded(bytes)
    // Multiplying before dividing keeps the aspect ratio at 16 px width: 400x300 gives 12, while
    // 100x1000 would give 160 and is clamped to 32.
    val h = (16 * img.height / img.width.coerceAtLeast(1)).coerceIn(1, 32)
    val surface = Surface.makeRasterN32Premul(16, h)
    surface.canvas.drawImageRect(img, Rect.makeWH(16f, h.toFloat()))
    surface.makeImageSnapshot().encodeToData(EncodedImageFormat.JPEG, 60)?.bytes
}.getOrNull()

fun shrinkImage(bytes: ByteArray, maxDim: Int, quality: Int): ByteArray? = runCatching {
    val img = Image.makeFromEncoded(bytes)
    val longer = maxOf(img.width, img.height).coerceAtLeast(1)
    // An image that already fits keeps ratio 1 but is still re-encoded as JPEG at the given
    // quality.
    val ratio = if (longer > maxDim) maxDim.toFloat() / longer else 1f
    val w = (img.width * ratio).toInt().coerceAtLeast(1)
    val h = (img.height * ratio).toInt().coerceAtLeast(1)
    val surface = Surface.makeRasterN32Premul(w, h)
    surface.canvas.drawImageRect(img, Rect.makeWH(w.toFloat(), h.toFloat()))
    surface.makeImageSnapshot().encodeToData(EncodedImageFormat.JPEG, quality)?.bytes
}.getOrNull()

suspend fun pickImage(): ByteArray? {
    val file = withContext(Dispatchers.Default) {
        val dlg = FileDialog(null as Frame?, "Vyber obrázek", FileDialog.LOAD)
        // The dialog blocks here until closed; directory or file stays null when nothing was
        // chosen.
        dlg.isVisible = true
        dlg.dispose()
        val dir = dlg.directory ?: return@withContext null
        val name = dlg.file ?: return@withContext null
        java.io.File(dir, name)
    } ?: return null
    return withContext(Dispatchers.IO) { runCatching { file.readBytes() }.getOrNull() }
}

suspend fun pickImages(): List<ByteArray> {
    val files = withContext(Dispatchers.Default) {
        val dlg = FileDialog(null as Frame?, "Vyber obrázky", FileDialog.LOAD)
        dlg.isMultipleMode = true
        dlg.isVisible = true
        dlg.dispose()
        (dlg.files ?: emptyArray()).toList()
    }
    // Unreadable files are skipped, so the list can be shorter than the selection.
    return withContext(Dispatchers.IO) { files.mapNotNull { runCatching { it.readBytes() }.getOrNull() } }
}

fun cameraCaptureSupported(): Boolean = false

suspend fun captureCameraPhoto(): ByteArray? = null

fun invoicePdfBytes(doc: InvoiceDoc): ByteArray? = null

fun resumePdfBytes(doc: ResumeDoc): ByteArray? = null

fun imageBitmapPng(image: ImageBitmap): ByteArray? = runCatching {
    Image.makeFromBitmap(image.asSkiaBitmap())
        .encodeToData(EncodedImageFormat.PNG)?.bytes
}.getOrNull()
