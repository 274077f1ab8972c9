package org.quaveto.evritro.ui

/**
 * Shared constants for the chat page.
 */
object ChatPageConst {
    /**
     * Compile-time constant, so every use site gets the value inlined at build time.
     */
    const val PREFETCH_ROWS = 6
}
