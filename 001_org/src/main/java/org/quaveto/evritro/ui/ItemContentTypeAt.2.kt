/*
 * Turns an item content-type function into one looked up by list position.
 */
package org.quaveto.evritro.ui

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? =
        contentType(items[position])
}
