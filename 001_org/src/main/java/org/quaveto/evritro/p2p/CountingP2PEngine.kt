package org.quaveto.evritro.p2p

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import org.quaveto.evritro.core.AppByteCounter
import org.quaveto.evritro.core.ChatMsg

/** Decorator that counts bytes on the chat path and delegates everything else
 *  unchanged to [inner]:
 *   - [sendChat]: the outgoing chat message (text + media);
 *   - [events]: incoming chat messages and Hello events. */
class CountingP2PEngine(
    private val inner: P2PEngine,
) : P2PEngine by inner {

    /**
     * onEach runs once per collector, so every collection of events counts each incoming message
     * again.
     */
    override val events: Flow<PeerEvent> =
        inner.events.onEach { e ->
            when (e) {
                is PeerEvent.Chat -> AppByteCounter.addRx(
                    estimatedSize(e.msg),
                    e.msg.kind ?: KIND_TEXT,
                )
                is PeerEvent.Hello -> AppByteCounter.countRx(KIND_ANNOUNCE)
                else -> {}
            }
        }

    override suspend fun sendChat(
        to: String,
        msg: ChatMsg,
        onSent: (() -> Unit)?,
    ) {
        // Counted before delegating, so a send that then fails is still tallied.
        AppByteCounter.addTx(estimatedSize(msg), msg.kind ?: KIND_TEXT)
        inner.sendChat(to, msg, onSent)
    }

    /** Size estimate: a fixed 64-byte overhead plus the text and the
     *  image/video attachment bytes. */
    private fun estimatedSize(msg: ChatMsg): Long {
        // A 5-character ASCII text with no media counts as 64 + 5 = 69 bytes.
        var n = 64L
        // UTF-8 byte length, not the character count.
        msg.text?.let { n += it.encodeToByteArray().size }
        msg.image?.let { n += it.bytes.size }
        msg.video?.let { n += it.bytes.size }
        return n
    }

    private companion object {
        /** Rx kind for inbound Hello events. */
        const val KIND_ANNOUNCE = "announce"
        /**
         * Used when a message carries no kind.
         */
        const val KIND_TEXT = "text"
    }
}
