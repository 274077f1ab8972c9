package org.quaveto.evritro.p2p

/**
 * Odkud discovery bere relay.
 */
enum class RelaySource {
    /** vlastní (bundled) relay. */
    OWN,
    /** iroh n0 relay. */
    N0,
    /**
     * The semicolon ends the entry list and is required before the companion object.
     */
    ;

    companion object {
        /** Výchozí zdroj = [OWN]. */
        val DEFAULT: RelaySource = OWN
    }
}
