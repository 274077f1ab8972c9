/*
 * An item-to-key function that returns null for every item.
 */
package org.quaveto.evritro.ui

object SpamListNoKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
