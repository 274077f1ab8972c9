package org.quaveto.evritro.ui

/** Časování startovací fronty. */
internal object StartupQueueTiming {
    /** Prodleva před prvním zpracováním fronty (ms). */
    const val SETTLE_MS: Long = 600L
}
