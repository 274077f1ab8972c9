/*
 * Maps a list index to contentType of the item at that index.
 */
package org.quaveto.evritro.ui

private class ContentTypeAt<T>(val contentType: (T) -> Any, val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
