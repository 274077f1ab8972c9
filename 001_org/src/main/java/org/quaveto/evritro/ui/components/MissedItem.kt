/*
 * One row of a Missed summary, identified by a peer and a timestamp.
 */
package org.quaveto.evritro.ui.components

data class MissedItem(
    val peer: String,
    val name: String,
    val photo: ByteArray?,
    val detail: String,
    val ts: Long,
) {
    /**
     * Only peer and ts decide equality and hash, so name, detail and photo bytes are ignored.
     */
    override fun equals(other: Any?): Boolean =
        other is MissedItem && other.peer == peer && other.ts == ts

    override fun hashCode(): Int = peer.hashCode() * 31 + ts.hashCode()
}
