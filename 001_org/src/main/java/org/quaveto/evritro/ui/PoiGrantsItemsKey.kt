/*
 * Generic index lookup returning key(items[index]); the key cannot be null.
 */
package org.quaveto.evritro.ui

internal class PoiGrantsItemsKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
