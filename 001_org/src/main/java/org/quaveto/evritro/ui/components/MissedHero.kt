package org.quaveto.evritro.ui.components

data class MissedHero(val peer: String, val name: String, val photo: ByteArray) {
    // Identity is the peer alone; the photo bytes are not compared.
    override fun equals(other: Any?) = other is MissedHero && other.peer == peer
    /**
     * Hash matches equals, so hashed collections hold one hero per peer.
     */
    override fun hashCode() = peer.hashCode()
}
