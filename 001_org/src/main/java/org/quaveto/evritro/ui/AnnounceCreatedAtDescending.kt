/*
 * Sorts announces newest first: compare passes b's createdAt before a's, so the later timestamp
 * ranks lower and comes first.
 */
package org.quaveto.evritro.ui

import kotlin.comparisons.compareValues

import org.quaveto.evritro.core.Announce

class AnnounceCreatedAtDescending<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as Announce).createdAt,
            (a as Announce).createdAt,
        )
}
