package org.quaveto.evritro.core

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Wraps [input] and counts the bytes it yields against [total] (when known),
 * reporting fractional progress to [onProgress] as the stream is consumed.
 *
 * Never reports more than `MAX_BEFORE_DONE`%, even at EOF: the final 100 % is
 * left to the caller, not the stream.
 */
public class ProgressInputStream(
    input: InputStream,
    private val total: Long,
    private val onProgress: (Float) -> Unit,
) : FilterInputStream(input) {

    private var read: Long = 0
    private var lastPercent: Int = -1

    override fun read(): Int = super.read().also {
        if (it >= 0) advance(1)
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int =
        super.read(b, off, len).also { if (it > 0) advance(it.toLong()) }

    override fun skip(n: Long): Long = super.skip(n).also { if (it > 0) advance(it) }

    private fun advance(by: Long) {
        if (total <= 0) return
        read += by
        val percent = ((read * 100 / total).toInt()).coerceIn(0, MAX_BEFORE_DONE)
        if (percent != lastPercent) {
            lastPercent = percent
            onProgress(percent / 100f)
        }
    }

    private companion object {
        const val MAX_BEFORE_DONE = 99
    }
}
