package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One chunk of a takeover answer: the chosen [mode], a slice of the data zip in [bytes] (null when
 * nothing is sent), whether it is the [last] chunk, and the expected [total] size. The compact
 * variant with the same fields is [TakeoverResponseBin].
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TakeoverResponse")
data class TakeoverResponse(
    val mode: TakeoverMode,
    val bytes: ByteArray? = null,
    val last: Boolean = true,
    val total: Long = 0L
) : Envelope
