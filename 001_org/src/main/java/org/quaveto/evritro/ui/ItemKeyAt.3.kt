/*
 * Turns a list index into the key that `key` gives for that item.
 */
package org.quaveto.evritro.ui

class ItemKeyAt(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
