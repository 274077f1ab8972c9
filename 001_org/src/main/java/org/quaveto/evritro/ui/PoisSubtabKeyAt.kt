package org.quaveto.evritro.ui

/** Klíč položky na daném indexu. */
internal class PoisSubtabKeyAt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * The key comes from the item, not from i, so it follows the item when the list reorders.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
