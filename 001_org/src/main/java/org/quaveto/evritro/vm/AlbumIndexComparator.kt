/*
 * Orders albums by their position in idx; ids missing from the map sort first, as -1.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album

class AlbumIndexComparator(private val idx: Map<String, Int>) : Comparator<Album> {
    override fun compare(a: Album, b: Album): Int =
        compareValues(idx[a.id] ?: -1, idx[b.id] ?: -1)
}
