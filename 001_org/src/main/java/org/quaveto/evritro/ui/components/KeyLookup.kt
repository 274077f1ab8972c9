/*
 * Maps a list index to that item's key using the given function.
 */
package org.quaveto.evritro.ui.components

class KeyLookup(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
