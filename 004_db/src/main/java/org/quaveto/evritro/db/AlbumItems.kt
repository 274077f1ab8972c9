/*
 * Pairs a media_id string with its Long ord value, compared by value.
 */
package org.quaveto.evritro.db

data class AlbumItems(
    val media_id: String,
    val ord: Long
)
