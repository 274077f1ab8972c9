/*
 * Maps a list index to that item's content type using the given function.
 */
package org.quaveto.evritro.ui.components

class ContentTypeLookup(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
