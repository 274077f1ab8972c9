/*
 * Maps a list index to that item's content type; an out-of-range index throws.
 */
package org.quaveto.evritro.ui

class ItemContentTypeLookup(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
