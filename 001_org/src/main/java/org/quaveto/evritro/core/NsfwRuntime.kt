package org.quaveto.evritro.core

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import java.nio.FloatBuffer

/**
 * On-device NSFW classifier backed by the bundled ONNX model
 * /nsfw_model.onnx.
 */
object NsfwRuntime {
  // lazy + nullable: null when the model or the native runtime fails to load.
  private val session: OrtSession? by lazy {
    // runCatching also catches the !! failure when the resource is missing, so null is cached and
    // loading is never retried.
    runCatching {
      val model = NsfwRuntime::class.java
        .getResourceAsStream("/nsfw_model.onnx")!!
        .use { it.readBytes() }
      OrtEnvironment.getEnvironment().createSession(model)
    }.getOrNull()
  }

  fun probs(pixels: FloatArray): FloatArray? = runCatching {
    val s = session ?: return null
    val env = OrtEnvironment.getEnvironment()
    // One image, channels last: pixels must hold 224 × 224 × 3 = 150528 floats.
    OnnxTensor.createTensor(
      env, FloatBuffer.wrap(pixels), longArrayOf(1, 224, 224, 3),
    ).use { input ->
      // first row of the first output tensor
      s.run(mapOf(s.inputNames.first() to input)).use { out ->
        val rows = out[0].value as Array<FloatArray>
        rows[0]
      }
    }
  }.getOrNull()
}
