package org.quaveto.evritro.ui

// Returns the value of the key function for the item at the given index.
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within items, otherwise the list access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
