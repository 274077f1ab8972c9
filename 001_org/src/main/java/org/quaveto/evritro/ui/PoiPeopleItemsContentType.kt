/*
 * Maps a list index to contentType of the Announce at that position in items.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Announce

internal class PoiPeopleItemsContentType(
    private val contentType: (Announce) -> Any?,
    private val items: List<Announce>,
) : (Int) -> Any?{
    override fun invoke(index: Int): Any? = contentType(items[index])
}
