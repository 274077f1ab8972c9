/*
 * Holds one feed row, with equality narrowed to a key.
 */
package org.quaveto.evritro.ui.components

data class FeedEntry(
    val kind: MissedKind, val peer: String, val name: String, val photo: ByteArray?,
    val text: String, val image: ByteArray?, val ts: Long, val unread: Boolean
) {
    /**
     * Only kind, peer and ts are compared, so byte arrays, text and unread are ignored.
     */
    override fun equals(other: Any?): Boolean =
        other is FeedEntry && other.kind == kind && other.peer == peer && other.ts == ts
    override fun hashCode(): Int = ((kind.hashCode() * 31 + peer.hashCode()) * 31) + ts.hashCode()
}
