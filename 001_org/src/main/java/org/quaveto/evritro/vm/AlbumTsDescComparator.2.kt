/*
 * Sorts albums newest first: swapping the arguments puts larger ts earlier.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album

internal class AlbumTsDescComparator : Comparator<Album> {
    override fun compare(a: Album, b: Album): Int = compareValues(b.ts, a.ts)
}
