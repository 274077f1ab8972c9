// Stand-in for mapcompose (ovh.plrapps.mapcompose), which no registry here serves: the tile source
// of a map layer, with the one member the project's code implements.
package ovh.plrapps.mapcompose.core

import kotlinx.io.RawSource

/** Supplies the encoded image (PNG, JPEG) of one tile; null when the tile can't be had. */
interface TileStreamProvider {
    suspend fun getTileStream(row: Int, col: Int, zoom: Int): RawSource?
}
