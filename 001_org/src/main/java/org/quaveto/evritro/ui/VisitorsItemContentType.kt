/*
 * Adapts an item content-type function to an index lookup over items.
 */
package org.quaveto.evritro.ui

class VisitorsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
