package org.quaveto.evritro.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Whole-frame score at or above this also takes the crop scores into account.
private const val CROP_GATE = 0.3f

fun nsfwSupported(): Boolean = true

/** Scores the image on the whole frame plus centre and lower-half crops; null if it can't be scored. */
suspend fun nsfwScore(imageBytes: ByteArray, strict: Boolean = false): Float? = withContext(Dispatchers.Default) {
    // Whole + centre + lower-half crops; crops count in strict mode or once the whole frame passes the gate.
    val scores = decodeRgb224Crops(imageBytes).mapNotNull { NsfwRuntime.probs(it) }
    if (scores.isEmpty()) null
    else {
        fun score(p: FloatArray) = p[1] + p[3]
        val whole = score(scores.first())
        // Skips the whole frame; 0f when no crop could be scored.
        val cropMax = scores.drop(1).maxOfOrNull(::score) ?: 0f
        // E.g. whole 0.2, crop 0.9: non-strict gives 0.2, strict gives 0.9.
        if (strict || whole >= CROP_GATE) maxOf(whole, cropMax) else whole
    }
}
