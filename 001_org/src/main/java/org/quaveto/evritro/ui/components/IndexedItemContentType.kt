/*
 * Reads the item at the index, so bad indexes throw, then returns null.
 */
package org.quaveto.evritro.ui.components

private class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
