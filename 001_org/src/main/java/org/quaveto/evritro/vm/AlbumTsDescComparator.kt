/*
 * Sorts albums newest first by comparing their ts values in reverse.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Album

class AlbumTsDescComparator() : Comparator<Album> {
    override fun compare(a: Album, b: Album): Int {
        return b.ts.compareTo(a.ts)
    }
}
