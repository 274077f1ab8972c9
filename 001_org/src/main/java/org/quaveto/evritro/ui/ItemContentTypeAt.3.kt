/*
 * Turns a list index into its item's content type through `contentType`.
 */
package org.quaveto.evritro.ui

class ItemContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
