package org.quaveto.evritro.ui

/** Maps a list index to the key of the item at that index. */
class ItemKeyLookup(
	private val key: (Any?) -> Any?,
	private val items: List<Any?>,
) : (Int) -> Any? {
	/**
	 * index must lie within items, otherwise List.get throws IndexOutOfBoundsException.
	 */
	override fun invoke(index: Int) = key(items[index])
}
