/*
 * CBOR envelope for a takeover response: mode, optional bytes encoded as a CBOR byte string, a
 * last flag and a total.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.cbor.ByteString

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TakeoverResponseBin")
data class TakeoverResponseBin(
    val mode: TakeoverMode,
    @ByteString val bytes: ByteArray? = null,
    val last: Boolean = true,
    val total: Long = 0L
) : Envelope {
    /**
     * Passes the fields through unchanged and in the same order.
     */
    fun toResponse() = TakeoverResponse(mode, bytes, last, total)
}
