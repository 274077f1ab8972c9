/*
 * Adapts an item key function to an index lookup over items.
 */
package org.quaveto.evritro.ui

class VisitorsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
