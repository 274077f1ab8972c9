/*
 * Adapts a per-item key function into one that takes an index into items.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.vm.InterestItem

class InterestKeyAdapter (
    private val key: ((InterestItem) -> Any),
    private val items: List<InterestItem>
) : (Any?)->Any? {
    /**
     * For example, 2L resolves to items[2]; fractional numbers are truncated by toInt.
     */
    override fun invoke(index: Any?): Any? = key.invoke(items[(index as Number).toInt()])
}
