package org.quaveto.evritro.ui

/** Maps an item index to the key of the item at that index. */
class ItemKeyLookup(val key: (Any?) -> Any, val items: List<Any?>) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException for an index outside items.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
