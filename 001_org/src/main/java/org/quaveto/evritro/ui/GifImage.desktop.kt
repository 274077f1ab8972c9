/*
 * Draws image bytes on desktop through Skia, animating them when the codec reports several frames.
 * A coroutine tied to the codec advances a frame index, and each new index decodes that frame into
 * one reused bitmap for Image. Bytes Skia cannot open, or with one frame, go through decodeImage
 * and draw nothing when it returns null.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.delay
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data

@Composable
fun GifImage(bytes: ByteArray, modifier: Modifier, contentScale: ContentScale) {
    // Codec errors turn into null so the static path handles them rather than composition
    // throwing.
    val codec = remember(bytes) {
        runCatching { Codec.makeFromData(Data.makeFromBytes(bytes)) }.getOrNull()
    }
    if (codec == null || codec.frameCount <= 1) {
        val bitmap = remember(bytes) { decodeImage(bytes) }
        bitmap?.let { Image(it, null, modifier, contentScale = contentScale) }
        return
    }

    // One pixel buffer, sized from the codec's image info, is allocated per codec and overwritten
    // for every frame.
    val bitmap = remember(codec) { Bitmap().apply { allocPixels(codec.imageInfo) } }
    var frame by remember(codec) { mutableStateOf(0) }
    // Cycle through the frames forever, waiting each frame's duration (100 ms when unknown or non-positive).
    LaunchedEffect(codec) {
        while (true) {
            for (i in 0 until codec.frameCount) {
                frame = i
                val d = codec.framesInfo.getOrNull(i)?.duration ?: 100
                delay(if (d > 0) d.toLong() else 100L)
            }
        }
    }
    // Keyed on frame, so readPixels runs once per frame change, not on every recomposition.
    val img = remember(codec, frame) {
        codec.readPixels(bitmap, frame)
        bitmap.asComposeImageBitmap()
    }
    Image(img, null, modifier, contentScale = contentScale)
}
