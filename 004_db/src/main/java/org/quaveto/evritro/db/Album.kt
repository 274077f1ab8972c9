/*
 * Immutable album record; data-class equality compares all eight fields, including ts.
 */
package org.quaveto.evritro.db

data class Album(
    val pid: String,
    val owner: String,
    val id: String,
    val name: String,
    val hide_after_seen: Long,
    val public_: Long,
    val erotic: Long,
    val ts: Long
)
