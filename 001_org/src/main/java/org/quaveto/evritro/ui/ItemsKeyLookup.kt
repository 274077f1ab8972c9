/*
 * Maps a list index to its item's key through the given function.
 */
package org.quaveto.evritro.ui

private class ItemsKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(idx: Int) = key(items[idx])
}
