package org.quaveto.evritro.ui

// Returns the value of the contentType function for the item at the given
// index.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same rule: an out-of-range index throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
