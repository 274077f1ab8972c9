/*
 * Full album-item record tying album_id and media_id to pid and owner.
 */
package org.quaveto.evritro.db

data class Album_item(
    val pid: String,
    val owner: String,
    val album_id: String,
    val media_id: String,
    val ord: Long
)
