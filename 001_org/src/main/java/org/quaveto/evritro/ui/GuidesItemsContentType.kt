/*
 * Maps a list index to contentType of the GuideEntry there; an out-of-range index throws.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.GuideEntry

internal class GuidesItemsContentType(
    private val contentType: (GuideEntry) -> Any?,
    private val items: List<GuideEntry>,
) : (Int) -> Any?{
    override fun invoke(index: Int): Any? = contentType(items[index])
}
