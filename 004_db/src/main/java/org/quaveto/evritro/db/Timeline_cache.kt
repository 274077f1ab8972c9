/*
 * Holds one cached timeline entry's author, uuid and timestamp alongside a json string.
 */
package org.quaveto.evritro.db

data class Timeline_cache(
    val pid: String,
    val author: String,
    val public_uuid: String,
    val ts: Long,
    val private_: Long,
    val json: String
)
