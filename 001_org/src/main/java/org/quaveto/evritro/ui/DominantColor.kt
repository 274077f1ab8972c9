package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A small sample keeps decoding and palette work cheap.
 */
private const val PALETTE_IMAGE_PX = 96

/**
 * Dominant ("main") colour of an image.  Decodes a small sample of [bytes] and asks
 * the platform's [dominantColorOf].  Null / empty input keeps [fallback]; a failed
 * decode or no usable colour yields [fallback].  Re-runs only when the [bytes] change.
 */
@Composable
fun rememberDominantColor(bytes: ByteArray?, fallback: Color = Color.Black): State<Color> =
    produceState(initialValue = fallback, bytes) {
        // Nothing to decode, so the current value is left as it is.
        if (bytes == null || bytes.isEmpty()) return@produceState
        // Decoding and palette work run off the main thread.
        val computed = withContext(Dispatchers.Default) {
            val image = decodeImageSampled(bytes, PALETTE_IMAGE_PX)
            image?.let { dominantColorOf(it) }
        }
        value = computed ?: fallback
    }
