/*
 * Generic index lookup that returns contentType applied to items[index], whatever T is.
 */
package org.quaveto.evritro.ui

internal class PoiGrantsItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any?{
    override fun invoke(index: Int): Any? = contentType(items[index])
}
