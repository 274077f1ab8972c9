/*
 * Maps a list index to the key of the GuideEntry at that position; keys cannot be null.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.GuideEntry

internal class GuidesItemsKey(
    private val key: (GuideEntry) -> Any,
    private val items: List<GuideEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
