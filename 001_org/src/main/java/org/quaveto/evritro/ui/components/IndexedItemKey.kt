/*
 * Gives each index the key computed from that index and its item.
 */
package org.quaveto.evritro.ui.components

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
