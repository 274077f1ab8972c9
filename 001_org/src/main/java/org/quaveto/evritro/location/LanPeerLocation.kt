package org.quaveto.evritro.location

/**
 * Sdílená poloha (geohash) získaná od peerů, s časem posledního zápisu.
 */
object LanPeerLocation {
    @Volatile private var geohash: String? = null
    @Volatile private var at: Long = 0

    fun update(gh: String, now: Long) {
        // Blank input keeps the previous hash and its time.
        if (gh.isBlank()) return
        geohash = gh
        at = now
    }

    /** geohash, pokud je čerstvější než maxAgeMs, jinak null. */
    fun fresh(now: Long, maxAgeMs: Long): String? {
        val g = geohash ?: return null
        // An age equal to maxAgeMs still counts as fresh.
        return if (now - at <= maxAgeMs) g else null
    }
}
