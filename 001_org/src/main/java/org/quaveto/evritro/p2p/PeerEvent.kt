package org.quaveto.evritro.p2p

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Envelope

/**
 * Události od peerů.
 *
 *  - [Hello] — announce kontaktu.
 *  - [Chat] — přijatá chatová zpráva od [Chat.from].
 *  - [CallSignal] — přijatý call-signál v obálce [CallSignal.envelope].
 *  - [MediaPart] — jeden segment fragmentovaného media-datagramu ([MediaTunnel]).
 */
sealed interface PeerEvent {
    data class Hello(val announce: Announce) : PeerEvent

    data class Chat(val from: String, val msg: ChatMsg) : PeerEvent

    /** Příchozí call-signál od [from]; [envelope] je přijatý rámec. */
    data class CallSignal(val from: String, val envelope: Envelope) : PeerEvent

    /**
     * Jeden segment fragmentovaného datagramu: přenos [tid], pořadí [seq]
     * z celkem [total] segmentů, obsah [bytes].
     */
    data class MediaPart(val from: String, val tid: String, val seq: Int, val total: Int, val bytes: ByteArray) : PeerEvent {
        /**
         * Data class equality would compare the array by reference. Comparing its contents makes
         * two parts carrying the same bytes equal.
         */
        override fun equals(other: Any?) = other is MediaPart && seq == other.seq && total == other.total &&
            from == other.from && tid == other.tid && bytes.contentEquals(other.bytes)

        /**
         * Mixes the same fields as equals, using contentHashCode for the array, so equal parts
         * always hash equally.
         */
        override fun hashCode(): Int {
            var r = seq
            r = 31 * r + total
            r = 31 * r + from.hashCode()
            r = 31 * r + tid.hashCode()
            r = 31 * r + bytes.contentHashCode()
            return r
        }
    }
}
