/*
 * Orders profiles by the distance looked up under their node id.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Profile

// Closest first; unknown distances last.
internal class DistanceComparator(
    private val distances: Map<String, Double>
) : Comparator<Profile> {
    override fun compare(a: Profile, b: Profile): Int {
        // A missing id counts as Double.MAX_VALUE, which puts it after known distances.
        val dA = distances[a.nodeId] ?: Double.MAX_VALUE
        val dB = distances[b.nodeId] ?: Double.MAX_VALUE
        return compareValues(dA, dB)
    }
}
