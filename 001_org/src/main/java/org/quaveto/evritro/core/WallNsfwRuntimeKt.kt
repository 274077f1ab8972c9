@file:JvmName("WallNsfwRuntimeKt")

package org.quaveto.evritro.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decodes the image and scores it on Dispatchers.Default. Returns null when the image
// fails to decode or the session can't produce a score.
suspend fun wallNsfwScore(imageBytes: ByteArray): Float? = withContext(Dispatchers.Default) {
    // An undecodable image yields null before any inference runs.
    val tensor = decodeRgb384Nchw(imageBytes) ?: return@withContext null
    WallNsfwRuntime.nsfwProb(tensor)
}
