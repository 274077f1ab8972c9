package org.quaveto.evritro.p2p

import computer.iroh.EndpointBuilder
import computer.iroh.Preset
import computer.iroh.RelayMode

import org.quaveto.evritro.core.BootstrapSources

/**
 * Endpoint preset: minimal builder defaults, with the relay mode
 * switched to the relays listed in [BootstrapSources.RELAY_URLS].
 */
class EuPreset : Preset {
    override fun apply(builder: EndpointBuilder) {
        builder.applyMinimal()
        // Runs after applyMinimal, so this relay choice is the last one applied.
        builder.relayMode(RelayMode.customFromUrls(BootstrapSources.RELAY_URLS))
    }
}
