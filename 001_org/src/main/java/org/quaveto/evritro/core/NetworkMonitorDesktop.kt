package org.quaveto.evritro.core

/** JVM desktop: periodický poll síťových rozhraní. */
internal object NetworkMonitorDesktop {
    /**
     * Interface changes are noticed up to about 15 s late.
     */
    const val POLL_MS = 15_000L
}
