/*
 * Turns an item key function into one looked up by list position.
 */
package org.quaveto.evritro.ui

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(position: Int): Any =
        key(items[position])
}
