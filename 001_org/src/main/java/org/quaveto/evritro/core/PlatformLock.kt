package org.quaveto.evritro.core

/**
 * A mutual-exclusion lock backed by a JVM monitor.
 */
class PlatformLock {
    private val monitor = Any()
    /**
     * The monitor is private, so only withLock holds it; nested calls on one thread re-enter.
     */
    fun <T> withLock(block: () -> T): T = synchronized(monitor) { block() }
}
