/*
 * Same as AlbumItems but adds album_id, so each entry names its album.
 */
package org.quaveto.evritro.db

data class AlbumItemsForOwner(
    val album_id: String,
    val media_id: String,
    val ord: Long
)
