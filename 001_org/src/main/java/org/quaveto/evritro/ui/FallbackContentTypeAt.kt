/*
 * Maps a list index to contentType applied to that item.
 */
package org.quaveto.evritro.ui

private class FallbackContentTypeAt<T>(val contentType: (T) -> Any, val items: List<T>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
