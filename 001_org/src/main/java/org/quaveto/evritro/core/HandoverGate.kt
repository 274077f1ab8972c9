package org.quaveto.evritro.core

/**
 * Gate consulted before serving a peer. Open while not muted; while muted
 * only the peers reported as our own devices are allowed.
 */
object HandoverGate {

    @Volatile
    var muted: Boolean = false

    /** Tells whether a peer is one of our own devices. */
    var isOwnDevice: ((peer: String) -> Boolean)? = null

    fun allows(peer: String): Boolean {
        if (!muted) return true
        // While muted, every peer is refused until a callback is set.
        return isOwnDevice?.invoke(peer) ?: false
    }
}
