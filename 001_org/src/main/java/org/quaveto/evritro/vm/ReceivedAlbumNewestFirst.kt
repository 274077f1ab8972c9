/*
 * Orders received albums by descending ts, putting larger timestamps first.
 */
package org.quaveto.evritro.vm

class ReceivedAlbumNewestFirst : java.util.Comparator<AppState.ReceivedAlbum> {
    override fun compare(aEntry: AppState.ReceivedAlbum, bEntry: AppState.ReceivedAlbum): Int =
        compareValues(bEntry.ts, aEntry.ts)
}
