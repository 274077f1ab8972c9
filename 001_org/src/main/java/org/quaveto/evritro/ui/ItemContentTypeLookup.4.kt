package org.quaveto.evritro.ui

/** Maps an item index to the content type of the item at that index. */
class ItemContentTypeLookup(val contentType: (Any?) -> Any?, val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException for an index outside items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
