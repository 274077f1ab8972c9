package org.quaveto.evritro.vm

import org.quaveto.evritro.core.DeviceKind

/**
 * Automatické vyjednávání převzetí je dočasně vypnuto: nárok se jen zaloguje a odmítne.
 */
class BootTakeoverIgnored {
    /**
     * Always returns false, so every takeover claim is refused.
     */
    suspend operator fun invoke(node: String, other: String, kind: DeviceKind?): Boolean {
        // Only the first 10 characters of the node id are logged.
        println("takeover: nárok od ${node.take(10)} ignorován (automatické vyjednávání dočasně vypnuto)")
        return false
    }
}
