/*
 * Loads a bundled ONNX classifier once, on first use, and runs it over one 384x384 RGB image in
 * NCHW layout to return a two-class softmax score. If loading fails, the lazy value stays null for
 * the life of the process, so every later call returns null without retrying.
 */
package org.quaveto.evritro.core

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession

import java.nio.FloatBuffer

import kotlin.math.exp

// Lazy-loaded ORT session over the bundled NSFW classifier model.
object WallNsfwRuntime {
    const val SIZE = 384

    private val session: OrtSession? by lazy {
        runCatching {
            val bytes = WallNsfwRuntime::class.java.getResourceAsStream("/nsfw_vit_q4.onnx")!!
                .use { it.readBytes() }
            OrtEnvironment.getEnvironment().createSession(bytes)
        }.getOrNull()
    }

    // Returns nsfw probability in [0, 1] for one preprocessed tensor, or null when the
    // session is unavailable or inference fails.
    fun nsfwProb(pixelsNchw: FloatArray): Float? {
        val s = session ?: return null
        return runCatching {
            val env = OrtEnvironment.getEnvironment()
            // The tensor shape expects 3*384*384 = 442368 floats in channel-major order.
            OnnxTensor.createTensor(
                env,
                FloatBuffer.wrap(pixelsNchw),
                longArrayOf(1, 3, SIZE.toLong(), SIZE.toLong()),
            ).use { input ->
                s.run(mapOf(s.inputNames.first() to input)).use { out ->
                    @Suppress("UNCHECKED_CAST")
                    val logits = (out[0].value as Array<FloatArray>)[0]
                    // This is a softmax over the first two logits: logits 0 and ln 3 give 3/(1+3)
                    // = 0.75.
                    val normal = exp(logits[0].toDouble())
                    val porn = exp(logits[1].toDouble())
                    (porn / (normal + porn)).toFloat()
                }
            }
        }.getOrNull()
    }
}
