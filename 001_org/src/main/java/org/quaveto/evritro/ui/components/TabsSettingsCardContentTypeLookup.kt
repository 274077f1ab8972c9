package org.quaveto.evritro.ui.components

/**
 * Maps an item index to the content type of the item at that index.
 */
class TabsSettingsCardContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * An index outside 0 until items.size throws IndexOutOfBoundsException here.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
