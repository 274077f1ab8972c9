/*
 * Resolves a list index to key applied to that item.
 */
package org.quaveto.evritro.ui

private class KeyAt<T>(val key: (T) -> Any, val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
