/*
 * Orders OrderEntry values by their message's ts, newest first: msg.ts 8 precedes msg.ts 5.
 */
package org.quaveto.evritro.vm

import kotlin.comparisons.compareValues

import org.quaveto.evritro.core.OrderEntry

internal class OrdersDescendingComparator<T> : kotlin.Comparator<OrderEntry> {
    override fun compare(
        a: OrderEntry,
        b: OrderEntry
    ): Int = compareValues(b.msg.ts, a.msg.ts)
}
