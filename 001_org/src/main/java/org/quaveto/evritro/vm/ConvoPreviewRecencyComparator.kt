/*
 * Sorts previews newest first by last message ts, with no last message counting as 0.
 */
package org.quaveto.evritro.vm

import kotlin.comparisons.compareValues

internal class ConvoPreviewRecencyComparator : Comparator<ConvoPreview> {
    override fun compare(
        a: ConvoPreview,
        b: ConvoPreview,
    ): Int = compareValues(b.last?.ts ?: 0L, a.last?.ts ?: 0L)
}
