/*
 * Adapts an item-based key function to lookup by list index.
 */
package org.quaveto.evritro.ui

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
