/*
 * Serves map tiles from TileCache, calling it with zoom, column and row in that order and wrapping
 * the bytes in a Buffer, or returning null when there is no tile.
 */
package org.quaveto.evritro.ui.components

import kotlinx.io.Buffer
import kotlinx.io.RawSource
import org.quaveto.evritro.core.TileCache
import ovh.plrapps.mapcompose.core.TileStreamProvider

internal object OsmTileStreamProvider : TileStreamProvider {
    override suspend fun getTileStream(
        row: Int,
        col: Int,
        zoom: Int
    ): RawSource? = TileCache.tile(zoom, col, row)?.let { bytes -> Buffer().apply { write(bytes) } }
}
