package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One numbered chunk of a transfer, out of [total] chunks. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.MediaPart")
public data class MediaPart(
    val tid: String,
    val seq: Int,
    val total: Int,
    val bytes: ByteArray,
) : Envelope
