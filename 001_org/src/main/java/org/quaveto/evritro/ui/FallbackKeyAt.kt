/*
 * Turns a list index into key of the item stored there.
 */
package org.quaveto.evritro.ui

private class FallbackKeyAt<T>(val key: (T) -> Any, val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
