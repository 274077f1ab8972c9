package org.quaveto.evritro.core

/**
 * ALPN ids picked at the handshake; both peers must offer identical bytes.
 */
object Alpn {
    /** Chat channel ALPN. */
    val APP_ALPN: ByteArray = "psipr/chat/1".encodeToByteArray()

    /** Media channel ALPN. */
    val MEDIA_ALPN: ByteArray = "psipr/media/1".encodeToByteArray()
}
