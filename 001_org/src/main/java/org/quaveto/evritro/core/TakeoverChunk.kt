package org.quaveto.evritro.core

// ── chunking helper ────────────────────────────────────────────────────────

/**
 * Returns either response wire variant as a [TakeoverResponse]; any other
 * envelope gives null.
 */
internal fun Envelope.asTakeoverChunk(): TakeoverResponse? = when (this) {
    is TakeoverResponse -> this
    is TakeoverResponseBin -> this.toResponse()
    else -> null
}

/**
 * Builds a takeover-response chunk: a [TakeoverResponseBin] when [bin] is
 * set, a [TakeoverResponse] otherwise.
 */
internal fun takeoverChunk(
    bin: Boolean,
    mode: TakeoverMode,
    bytes: ByteArray?,
    last: Boolean,
    total: Long,
): Envelope = if (bin) {
    // Both wire variants take the same arguments in the same order, and asTakeoverChunk accepts
    // either one, so either chunk form can be sent.
    TakeoverResponseBin(mode, bytes, last, total)
} else {
    TakeoverResponse(mode, bytes, last, total)
}
