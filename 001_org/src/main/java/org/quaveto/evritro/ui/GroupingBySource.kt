/*
 * Grouping that keys each string by itself, so equal strings share one group.
 */
package org.quaveto.evritro.ui

private class GroupingBySource(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator() = source.iterator()
    override fun keyOf(element: String) = element
}
