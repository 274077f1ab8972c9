/*
 * Maps a list index to its item's content type through the given function.
 */
package org.quaveto.evritro.ui

private class ItemsContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(idx: Int) = contentType(items[idx])
}
