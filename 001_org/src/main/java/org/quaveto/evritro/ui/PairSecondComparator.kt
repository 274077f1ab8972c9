/*
 * Orders pairs by their Double second value using the given comparator, and ignores the first
 * value.
 */
package org.quaveto.evritro.ui

import kotlin.Pair

private class PairSecondComparator(
    private val comparator: Comparator<Double>
) : Comparator<Pair<Any, Double>> {

    override fun compare(
        a: Pair<Any, Double>,
        b: Pair<Any, Double>
    ): Int = comparator.compare(a.second, b.second)
}
