/*
 * Maps a list index to the key of the Announce at that position; keys cannot be null.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Announce

internal class PoiPeopleItemsKey(
    private val key: (Announce) -> Any,
    private val items: List<Announce>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
