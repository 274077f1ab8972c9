package org.quaveto.evritro.ui

/** Tick interval of the online contacts, in milliseconds. */
private object OnlineContactsConst {
    /**
     * 30_000 ms means one tick every 30 seconds.
     */
    const val TICK_MS = 30_000L
}
