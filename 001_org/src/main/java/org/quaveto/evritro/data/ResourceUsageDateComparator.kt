/*
 * Orders daily usage records by date, earliest first.
 */
package org.quaveto.evritro.data

internal class ResourceUsageDateComparator<T : DailyResourceUsage> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(a.date, b.date)
    }
}
