package org.quaveto.evritro.core

/**
 * Platform hook for shutdown signaling.
 */
object AppShutdown {
    /**
     * Suspend handler that announces this node offline on shutdown.
     * Null when no handler is registered.
     */
    var announceOffline: (suspend () -> Unit)? = null
}
