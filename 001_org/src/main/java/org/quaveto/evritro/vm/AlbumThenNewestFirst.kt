/*
 * Ranks albums by then, breaking ties by descending ts so larger timestamps come first.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album

class AlbumThenNewestFirst(private val then: Comparator<Album>) : Comparator<Album> {
    override fun compare(a: Album, b: Album): Int {
        val rank = then.compare(a, b)
        return if (rank != 0) rank else compareValues(b.ts, a.ts)
    }
}
