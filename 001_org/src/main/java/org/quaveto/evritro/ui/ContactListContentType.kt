/*
 * Wraps a content-type function and a list into an index-based lookup.
 */
package org.quaveto.evritro.ui

private class ContactListContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
