/*
 * Adapts a per-item content-type function into one that takes an item index and looks the item up
 * in items.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.InterestItem

class InterestContentTypeAdapter (
    private val contentType: ((InterestItem) -> Any?),
    private val items: List<InterestItem>,
) : (Any?)-> Any? {
    /**
     * A non-numeric index fails the cast, and an out-of-range index throws.
     */
    override fun invoke(index: Any?): Any? = contentType.invoke(items[(index as Number).toInt()])
}
