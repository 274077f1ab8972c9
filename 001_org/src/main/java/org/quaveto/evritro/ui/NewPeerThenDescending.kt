/*
 * Keeps the base comparator's order and breaks only its ties by new-peer status, putting announces
 * whose nodeId isNewPeer reports true first.
 */
package org.quaveto.evritro.ui

import kotlin.comparisons.compareValues

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.vm.AppState

class NewPeerThenDescending<T>(
    private val base: Comparator<T>,
    private val state: AppState,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val previous = base.compare(a, b)
        if (previous != 0) {
            return previous
        }

        // The arguments are swapped and false compares below true, so true for a and false for b
        // gives a negative result.
        return compareValues(
            state.isNewPeer((b as Announce).nodeId),
            state.isNewPeer((a as Announce).nodeId),
        )
    }
}
