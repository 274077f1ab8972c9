package org.quaveto.evritro.core

import androidx.compose.runtime.internal.StabilityInferred

/** Speciální topicy pro vzájemné vyhledání klientů. */
@StabilityInferred(parameters = 1)
object DiscoveryTopics {
    /** Společný lobby topic. */
    const val LOBBY = "~lobby"
}
